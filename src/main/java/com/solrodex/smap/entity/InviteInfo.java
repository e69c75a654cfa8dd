package com.solrodex.smap.entity;

/**
 * A bonus still of the invitation data. Built by CatalogParser.
 */
public class InviteInfo {

	/** Still id. */
	private String mId;

	/** Title. */
	private String mStillTitle;

	/** Key name (file name) of the image. */
	private String mKeyName;

	/** URL of the image. */
	private String mUrl;

	/** Update time of the image. */
	private long mUpdated;

	/** Size in bytes of the image. */
	private long mSize;

	/** Number of persons needed. */
	private int mPersons;

	/** Lines (message). */
	private String mLines;

	/** Condition to get the still. */
	private String mGetCondition;

	/** Lock flag: 1 once unlocked. */
	private int mLockFlg;

	/** Read flag: 1 once seen. */
	private int mReadendFlg;

	/** Name of the episode shown above the still. */
	private String mEpisodeName;

	/** Product id. */
	private String mProductId;

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return mId;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * Gets the still title.
	 *
	 * @return the still title
	 */
	public String getStillTitle() {
		return mStillTitle;
	}

	/**
	 * Sets the still title.
	 *
	 * @param stillTitle the new still title
	 */
	public void setStillTitle(String stillTitle) {
		mStillTitle = stillTitle;
	}

	/**
	 * Gets the key name.
	 *
	 * @return the key name
	 */
	public String getKeyName() {
		return mKeyName;
	}

	/**
	 * Sets the key name.
	 *
	 * @param keyName the new key name
	 */
	public void setKeyName(String keyName) {
		// Holds the file name of the image, while url says where it comes from. The two are stored
		// independently and never checked against each other.
		mKeyName = keyName;
	}

	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Sets the url.
	 *
	 * @param url the new url
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Gets the updated.
	 *
	 * @return the updated
	 */
	public long getUpdated() {
		return mUpdated;
	}

	/**
	 * Sets the updated.
	 *
	 * @param updated the new updated
	 */
	public void setUpdated(long updated) {
		mUpdated = updated;
	}

	/**
	 * Gets the size.
	 *
	 * @return the size
	 */
	public long getSize() {
		return mSize;
	}

	/**
	 * Sets the size.
	 *
	 * @param size the new size
	 */
	public void setSize(long size) {
		mSize = size;
	}

	/**
	 * Sets the persons.
	 *
	 * @param persons the new persons
	 */
	public void setPersons(int persons) {
		mPersons = persons;
	}

	/**
	 * Gets the lines.
	 *
	 * @return the lines
	 */
	public String getLines() {
		return mLines;
	}

	/**
	 * Sets the lines.
	 *
	 * @param lines the new lines
	 */
	public void setLines(String lines) {
		mLines = lines;
	}

	/**
	 * Sets the get condition.
	 *
	 * @param getCondition the new get condition
	 */
	public void setGetCondition(String getCondition) {
		mGetCondition = getCondition;
	}

	/**
	 * Gets the lock flg.
	 *
	 * @return the lock flg
	 */
	public int getLockFlg() {
		return mLockFlg;
	}

	/**
	 * Sets the lock flg.
	 *
	 * @param lockFlg the new lock flg
	 */
	public void setLockFlg(int lockFlg) {
		// Stored as given with no range check. See isLocked for how values other than 0 and 1 are
		// read.
		mLockFlg = lockFlg;
	}

	/**
	 * Gets the readend flg.
	 *
	 * @return the readend flg
	 */
	public int getReadendFlg() {
		return mReadendFlg;
	}

	/**
	 * Sets the readend flg.
	 *
	 * @param readendFlg the new readend flg
	 */
	public void setReadendFlg(int readendFlg) {
		// Stored as given with no range check. See isRead and isUnread for how values outside 0
		// and 1 are read.
		mReadendFlg = readendFlg;
	}

	/**
	 * Gets the episode name.
	 *
	 * @return the episode name
	 */
	public String getEpisodeName() {
		return mEpisodeName;
	}

	/**
	 * Gets the product id.
	 *
	 * @return the product id
	 */
	public String getProductId() {
		return mProductId;
	}

	/**
	 * Checks if the still is locked.
	 *
	 * @return true, if the lock flag is 0
	 */
	public boolean isLocked() {
		// Any non-zero value counts as unlocked, not only 1, so a flag of 2 gives false here.
		return mLockFlg == 0;
	}

	/**
	 * Checks if the still has been seen.
	 *
	 * @return true, if the read flag is 1
	 */
	public boolean isRead() {
		// isRead and isUnread are not opposites. A flag other than 0 or 1, such as 2, makes both
		// return false.
		return mReadendFlg == 1;
	}

	/**
	 * Checks if the still has not been seen yet.
	 *
	 * @return true, if the read flag is 0
	 */
	public boolean isUnread() {
		return mReadendFlg == 0;
	}
}

package com.solrodex.smap.entity;

/**
 * A news entry (meta data "news"). Built by CatalogParser.
 */
public class NewsItem {

	/** News id ("id_c"). */
	private String mContentId;

	/** Title. */
	private String mTitle;

	/** Key name: the news page is &lt;keyName&gt;.html. */
	private String mKeyName;

	/** Update time (version of the news page). */
	private long mUpdated;

	/** Read flag: 1 once read. */
	private int mReadendFlg;

	/**
	 * Gets the content id.
	 *
	 * @return the content id
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * Sets the content id.
	 *
	 * @param contentId the new content id
	 */
	public void setContentId(String contentId) {
		mContentId = contentId;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Sets the title.
	 *
	 * @param title the new title
	 */
	public void setTitle(String title) {
		mTitle = title;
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
		mKeyName = keyName;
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
		mReadendFlg = readendFlg;
	}

	/**
	 * Checks if the news is flagged as unread.
	 *
	 * @return true, if the read flag is 0
	 */
	public boolean isFlagged() {
		// A new item starts with flag 0, so it stays flagged until setReadendFlg or setSavedState
		// gives it 1.
		return mReadendFlg == 0;
	}

	/**
	 * Carries the user's read flag over from the same news of the previous catalog.
	 *
	 * @param saved the previous news; null leaves the flag as it is
	 */
	public void setSavedState(NewsItem saved) {
		// Only the read flag carries over. Title, key name and update time stay those of the new
		// catalog. With null, news new to the catalog keeps its current flag, 0 by default.
		if (saved != null) {
			mReadendFlg = saved.getReadendFlg();
		}
	}
}

package com.solrodex.smap.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An episode (scenario) of a character (meta data "scenario"), with its files, stills and the
 * user's read and purchase flags. Built by CatalogParser, merged with the user data by UserDataSync.
 */
public class Episode {

	/** Scenario id. */
	private String mId;

	/** Content id ("id_c"). */
	private String mContentId;

	/** Id of the character. */
	private String mCharacterId;

	/** Name of the character. */
	private String mCharacterName;

	/** Title. */
	private String mTitle;

	/** Purchase status: 1 once purchased. */
	private int mStatus;

	/** Type: 1 free, 2 paid. */
	private int mType;

	/** Price. */
	private float mPrice;

	/** Publication date (yyyy-MM-dd). */
	private String mPublished;

	/** Key name (file name) of the outline image. */
	private String mOutlineKeyName;

	/** URL of the outline image. */
	private String mOutlineUrl;

	/** Update time of the outline image. */
	private long mOutlineUpdated;

	/** Size in bytes of the outline image. */
	private long mOutlineSize;

	/** Key name (file name) of the story image. */
	private String mStoryKeyName;

	/** URL of the story image. */
	private String mStoryUrl;

	/** Update time of the story image. */
	private long mStoryUpdated;

	/** Size in bytes of the story image. */
	private long mStorySize;

	/** Key name of the scenario database. */
	private String mSqliteKeyName;

	/** Update time of the scenario database. */
	private long mSqliteUpdated;

	/** Size in bytes of the scenario database. */
	private long mSqliteSize;

	/** Key name of the light scenario database. */
	private String mSqliteLiteKeyName;

	/** Update time of the light scenario database. */
	private long mSqliteLiteUpdated;

	/** Size in bytes of the light scenario database. */
	private long mSqliteLiteSize;

	/** Stills of the episode. */
	private List<ScenarioStillItem> mStills = new ArrayList<ScenarioStillItem>();

	/** Read-to-the-end flag: 1 once read. */
	private int mReadendFlg;

	/** Purchased flag from the user data: 1 when purchased. */
	private int mPurchasedFlg;

	/** Whether the episode is a hidden chapter. */
	private boolean mHiddenChapter;

	/** Episode number. */
	private int mNumber;

	/** Uid handed on to the stills. */
	private String mUid;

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
	 * Gets the character id.
	 *
	 * @return the character id
	 */
	public String getCharacterId() {
		return mCharacterId;
	}

	/**
	 * Sets the character id.
	 *
	 * @param characterId the new character id
	 */
	public void setCharacterId(String characterId) {
		mCharacterId = characterId;
	}

	/**
	 * Gets the character name.
	 *
	 * @return the character name
	 */
	public String getCharacterName() {
		return mCharacterName;
	}

	/**
	 * Sets the character name.
	 *
	 * @param characterName the new character name
	 */
	public void setCharacterName(String characterName) {
		mCharacterName = characterName;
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
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getType() {
		return mType;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * Gets the price.
	 *
	 * @return the price
	 */
	public float getPrice() {
		return mPrice;
	}

	/**
	 * Sets the price.
	 *
	 * @param price the new price
	 */
	public void setPrice(float price) {
		mPrice = price;
	}

	/**
	 * Sets the published.
	 *
	 * @param published the new published
	 */
	public void setPublished(String published) {
		mPublished = published;
	}

	/**
	 * Gets the outline key name.
	 *
	 * @return the outline key name
	 */
	public String getOutlineKeyName() {
		return mOutlineKeyName;
	}

	/**
	 * Sets the outline key name.
	 *
	 * @param outlineKeyName the new outline key name
	 */
	public void setOutlineKeyName(String outlineKeyName) {
		mOutlineKeyName = outlineKeyName;
	}

	/**
	 * Gets the outline url.
	 *
	 * @return the outline url
	 */
	public String getOutlineUrl() {
		return mOutlineUrl;
	}

	/**
	 * Sets the outline url.
	 *
	 * @param outlineUrl the new outline url
	 */
	public void setOutlineUrl(String outlineUrl) {
		mOutlineUrl = outlineUrl;
	}

	/**
	 * Gets the outline updated.
	 *
	 * @return the outline updated
	 */
	public long getOutlineUpdated() {
		return mOutlineUpdated;
	}

	/**
	 * Sets the outline updated.
	 *
	 * @param outlineUpdated the new outline updated
	 */
	public void setOutlineUpdated(long outlineUpdated) {
		mOutlineUpdated = outlineUpdated;
	}

	/**
	 * Gets the outline size.
	 *
	 * @return the outline size
	 */
	public long getOutlineSize() {
		return mOutlineSize;
	}

	/**
	 * Sets the outline size.
	 *
	 * @param outlineSize the new outline size
	 */
	public void setOutlineSize(long outlineSize) {
		mOutlineSize = outlineSize;
	}

	/**
	 * Gets the story key name.
	 *
	 * @return the story key name
	 */
	public String getStoryKeyName() {
		return mStoryKeyName;
	}

	/**
	 * Sets the story key name.
	 *
	 * @param storyKeyName the new story key name
	 */
	public void setStoryKeyName(String storyKeyName) {
		mStoryKeyName = storyKeyName;
	}

	/**
	 * Gets the story url.
	 *
	 * @return the story url
	 */
	public String getStoryUrl() {
		return mStoryUrl;
	}

	/**
	 * Sets the story url.
	 *
	 * @param storyUrl the new story url
	 */
	public void setStoryUrl(String storyUrl) {
		mStoryUrl = storyUrl;
	}

	/**
	 * Gets the story updated.
	 *
	 * @return the story updated
	 */
	public long getStoryUpdated() {
		return mStoryUpdated;
	}

	/**
	 * Sets the story updated.
	 *
	 * @param storyUpdated the new story updated
	 */
	public void setStoryUpdated(long storyUpdated) {
		mStoryUpdated = storyUpdated;
	}

	/**
	 * Gets the story size.
	 *
	 * @return the story size
	 */
	public long getStorySize() {
		return mStorySize;
	}

	/**
	 * Sets the story size.
	 *
	 * @param storySize the new story size
	 */
	public void setStorySize(long storySize) {
		mStorySize = storySize;
	}

	/**
	 * Sets the sqlite key name.
	 *
	 * @param sqliteKeyName the new sqlite key name
	 */
	public void setSqliteKeyName(String sqliteKeyName) {
		mSqliteKeyName = sqliteKeyName;
	}

	/**
	 * Gets the sqlite updated.
	 *
	 * @return the sqlite updated
	 */
	public long getSqliteUpdated() {
		return mSqliteUpdated;
	}

	/**
	 * Sets the sqlite updated.
	 *
	 * @param sqliteUpdated the new sqlite updated
	 */
	public void setSqliteUpdated(long sqliteUpdated) {
		mSqliteUpdated = sqliteUpdated;
	}

	/**
	 * Gets the sqlite size.
	 *
	 * @return the sqlite size
	 */
	public long getSqliteSize() {
		return mSqliteSize;
	}

	/**
	 * Sets the sqlite size.
	 *
	 * @param sqliteSize the new sqlite size
	 */
	public void setSqliteSize(long sqliteSize) {
		mSqliteSize = sqliteSize;
	}

	/**
	 * Sets the sqlite lite key name.
	 *
	 * @param sqliteLiteKeyName the new sqlite lite key name
	 */
	public void setSqliteLiteKeyName(String sqliteLiteKeyName) {
		mSqliteLiteKeyName = sqliteLiteKeyName;
	}

	/**
	 * Sets the sqlite lite updated.
	 *
	 * @param sqliteLiteUpdated the new sqlite lite updated
	 */
	public void setSqliteLiteUpdated(long sqliteLiteUpdated) {
		mSqliteLiteUpdated = sqliteLiteUpdated;
	}

	/**
	 * Sets the sqlite lite size.
	 *
	 * @param sqliteLiteSize the new sqlite lite size
	 */
	public void setSqliteLiteSize(long sqliteLiteSize) {
		mSqliteLiteSize = sqliteLiteSize;
	}

	/**
	 * Gets the stills.
	 *
	 * @return the stills (never null)
	 */
	public List<ScenarioStillItem> getStills() {
		// The list itself is returned, not a copy, so a caller that changes it changes this
		// episode.
		return mStills;
	}

	/**
	 * Sets the stills.
	 *
	 * @param stills the new stills; null is kept as an empty list
	 */
	public void setStills(List<ScenarioStillItem> stills) {
		// A non-null list is stored as given, not copied. Null becomes a new empty list, so
		// getStills never returns null.
		mStills = (stills != null) ? stills : new ArrayList<ScenarioStillItem>();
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
	 * Gets the purchased flg.
	 *
	 * @return the purchased flg
	 */
	public int getPurchasedFlg() {
		return mPurchasedFlg;
	}

	/**
	 * Sets the purchased flg.
	 *
	 * @param purchasedFlg the new purchased flg
	 */
	public void setPurchasedFlg(int purchasedFlg) {
		mPurchasedFlg = purchasedFlg;
	}

	/**
	 * Gets the release status from the publication date.
	 *
	 * @return 0 released, 1 coming soon (published after today)
	 */
	public int getReleaseStatus() {
		// mPublished must be set before this is called, because a null value throws here. Today is
		// formatted as yyyy-MM-dd in the default time zone, and Locale.US keeps the digits ASCII.
		// That format sorts as text in date order, so a plain string compare gives 1 only for a
		// date after today. The publication day itself and any earlier day give 0. A value in
		// another format is compared character by character.
		return mPublished.compareTo(String.format(Locale.US, "%tF", System.currentTimeMillis())) > 0 ? 1 : 0;
	}

	/**
	 * Gets the number.
	 *
	 * @return the number
	 */
	public int getNumber() {
		return mNumber;
	}

	/**
	 * Sets the number.
	 *
	 * @param number the new number
	 */
	public void setNumber(int number) {
		mNumber = number;
	}

	/**
	 * Gets the uid.
	 *
	 * @return the uid
	 */
	public String getUid() {
		return mUid;
	}

	/**
	 * Checks if the episode has been read to the end.
	 *
	 * @return true, if the read-to-the-end flag is 1
	 */
	public boolean isRead() {
		// Only 1 counts as read. This differs from AlbumItem.isUnread, which treats any nonzero
		// flag as seen.
		return mReadendFlg == 1;
	}

	/**
	 * Checks if the episode is free.
	 *
	 * @return true, if the type is 1 (free)
	 */
	public boolean isFree() {
		// Only type 1 is free; type 2 and any other value are not.
		return mType == 1;
	}

	/**
	 * Checks if the episode is owned: purchased in the app (status 1) or marked purchased in the
	 * user data.
	 *
	 * @return true, if purchased
	 */
	public boolean isPurchased() {
		// Either flag at 1 is enough, and this method clears neither of them.
		return mStatus == 1 || mPurchasedFlg == 1;
	}

	/**
	 * Checks if the episode is a hidden chapter.
	 *
	 * @return true, if a hidden chapter
	 */
	public boolean isHiddenChapter() {
		return mHiddenChapter;
	}
}

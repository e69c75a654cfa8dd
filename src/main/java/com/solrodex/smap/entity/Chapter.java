package com.solrodex.smap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo chapter (album) of a character (meta data "photo"), with its sample image, album database
 * and photos. Built by CatalogParser, merged with the user data by UserDataSync.
 */
public class Chapter {

	/** Chapter (album) id. */
	private String mId;

	/** Content id ("id_c"). */
	private String mContentId;

	/** Id of the character. */
	private String mCharacterId;

	/** Title. */
	private String mTitle;

	/** Display status: 0 on sale, 1 coming soon. */
	private int mStatus;

	/** Price. */
	private float mPrice;

	/** Publication value. */
	private String mPublished;

	/** Key name (file name) of the sample (thumbnail) image. */
	private String mSampleKeyName;

	/** URL of the sample (thumbnail) image. */
	private String mSampleUrl;

	/** Update time of the sample (thumbnail) image. */
	private long mSampleUpdated;

	/** Size in bytes of the sample (thumbnail) image. */
	private long mSampleSize;

	/** Key name of the album database. */
	private String mSqliteKeyName;

	/** Update time of the album database. */
	private long mSqliteUpdated;

	/** Size in bytes of the album database. */
	private long mSqliteSize;

	/** Photos of the album. */
	private List<AlbumItem> mAlbumItems = new ArrayList<AlbumItem>();

	/** Purchased flag: 1 when purchased. */
	private int mPurchasedFlg;

	/** Uid handed on to the photos. */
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
	 * Gets the sample key name.
	 *
	 * @return the sample key name
	 */
	public String getSampleKeyName() {
		return mSampleKeyName;
	}

	/**
	 * Sets the sample key name.
	 *
	 * @param sampleKeyName the new sample key name
	 */
	public void setSampleKeyName(String sampleKeyName) {
		mSampleKeyName = sampleKeyName;
	}

	/**
	 * Gets the sample url.
	 *
	 * @return the sample url
	 */
	public String getSampleUrl() {
		return mSampleUrl;
	}

	/**
	 * Sets the sample url.
	 *
	 * @param sampleUrl the new sample url
	 */
	public void setSampleUrl(String sampleUrl) {
		mSampleUrl = sampleUrl;
	}

	/**
	 * Gets the sample updated.
	 *
	 * @return the sample updated
	 */
	public long getSampleUpdated() {
		return mSampleUpdated;
	}

	/**
	 * Sets the sample updated.
	 *
	 * @param sampleUpdated the new sample updated
	 */
	public void setSampleUpdated(long sampleUpdated) {
		mSampleUpdated = sampleUpdated;
	}

	/**
	 * Gets the sample size.
	 *
	 * @return the sample size
	 */
	public long getSampleSize() {
		return mSampleSize;
	}

	/**
	 * Sets the sample size.
	 *
	 * @param sampleSize the new sample size
	 */
	public void setSampleSize(long sampleSize) {
		mSampleSize = sampleSize;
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
	 * Gets the album items.
	 *
	 * @return the album items (never null)
	 */
	public List<AlbumItem> getAlbumItems() {
		// The list itself is returned, not a copy, so a caller that changes it changes this
		// chapter.
		return mAlbumItems;
	}

	/**
	 * Sets the album items.
	 *
	 * @param albumItems the new album items; null is kept as an empty list
	 */
	public void setAlbumItems(List<AlbumItem> albumItems) {
		// A non-null list is stored as given, not copied. Null becomes a new empty list, so
		// getAlbumItems and hasAlbumItems never meet null.
		mAlbumItems = (albumItems != null) ? albumItems : new ArrayList<AlbumItem>();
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
	 * Gets the uid.
	 *
	 * @return the uid
	 */
	public String getUid() {
		return mUid;
	}

	/**
	 * Checks if the album has photos.
	 *
	 * @return true, if the photo list is not empty
	 */
	public boolean hasAlbumItems() {
		// This cannot throw on null: the field starts as an empty list and setAlbumItems never
		// stores null.
		return !mAlbumItems.isEmpty();
	}

	/**
	 * Checks if the album is purchased.
	 *
	 * @return true, if the purchased flag is 1
	 */
	public boolean isPurchased() {
		// Only the value 1 counts; 0 and any other value mean not purchased.
		return mPurchasedFlg == 1;
	}

	/**
	 * Carries the user's purchased flag over from the same chapter of the previous catalog.
	 *
	 * @param saved the previous chapter; null leaves the flag as it is
	 */
	public void setSavedState(Chapter saved) {
		// Only the purchased flag is taken over. Id, title, status, price and the file fields keep
		// the values from the new catalog. With no previous chapter, the flag keeps its current
		// value.
		if (saved != null) {
			mPurchasedFlg = saved.getPurchasedFlg();
		}
	}
}

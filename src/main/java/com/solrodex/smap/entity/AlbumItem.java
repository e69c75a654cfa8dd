package com.solrodex.smap.entity;

/**
 * A photo of a photo chapter (album). Built by CatalogParser.
 */
public class AlbumItem {

	/** Content id of the album. */
	private String mContentId;

	/** Id of the character. */
	private String mCharacterId;

	/** Still id. */
	private String mStillId;

	/** Photo number. */
	private String mPhotoNo;

	/** Title of the photo. */
	private String mStillTitle;

	/** Image (file) name. */
	private String mImageName;

	/** Lines (message) of the photo. */
	private String mLines;

	/** Read flag: 1 once seen. */
	private int mReadendFlg;

	/** Title of the chapter shown above the photo. */
	private String mChapterTitle;

	/** Display status: 0 on sale, 1 coming soon. */
	private int mStatus;

	/** Uid of the album. */
	private String mUid;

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
	 * Gets the still id.
	 *
	 * @return the still id
	 */
	public String getStillId() {
		return mStillId;
	}

	/**
	 * Sets the still id.
	 *
	 * @param stillId the new still id
	 */
	public void setStillId(String stillId) {
		mStillId = stillId;
	}

	/**
	 * Sets the photo no.
	 *
	 * @param photoNo the new photo no
	 */
	public void setPhotoNo(String photoNo) {
		mPhotoNo = photoNo;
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
	 * Gets the image name.
	 *
	 * @return the image name
	 */
	public String getImageName() {
		return mImageName;
	}

	/**
	 * Sets the image name.
	 *
	 * @param imageName the new image name
	 */
	public void setImageName(String imageName) {
		mImageName = imageName;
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
	 * Gets the chapter title.
	 *
	 * @return the chapter title
	 */
	public String getChapterTitle() {
		return mChapterTitle;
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
	 * Sets the uid.
	 *
	 * @param uid the new uid
	 */
	public void setUid(String uid) {
		mUid = uid;
	}

	/**
	 * Checks if the photo has not been seen yet.
	 *
	 * @return true, if the read flag is 0
	 */
	public boolean isUnread() {
		// Any value other than 0 counts as seen, so this is not the exact opposite of a check for
		// 1.
		return mReadendFlg == 0;
	}

	/**
	 * Carries the user's read flag over from the same photo of the previous catalog.
	 *
	 * @param saved the previous photo; null leaves the flag as it is
	 */
	public void setSavedState(AlbumItem saved) {
		// Only the read flag is taken over, and every other field keeps the value from the new
		// catalog. With no previous photo, the flag keeps its current value, which is 0 unless
		// set.
		if (saved != null) {
			mReadendFlg = saved.getReadendFlg();
		}
	}
}

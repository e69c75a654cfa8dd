package com.solrodex.smap.entity;

import com.solrodex.smap.debug.StringHelper;

import java.io.Serializable;

/**
 * The Class ScenarioStillItem.
 */
public final class ScenarioStillItem implements Serializable {
	
	/** The Scenario product id. */
	private String mScenarioProductId;
	
	/** The m status. */
	private int mStatus;
	
	/** The title. */
	private String mTitle;
	
	/** The m still id. */
	private String mStillId;
	
	/** The m chapter title. */
	private String mChapterTitle;

	/** The m still title. */
	private String mStillTitle;

	/** The m lines. */
	private String mLines;

	/** The m image name. */
	private String mImageName;

	/** The m lock flg. */
	private int mLockFlg;

	/** The m unread flg. */
	private int mUnReadFlg;

	/** The character name. */
	private String mCharacterName;

	/** The uid. */
	private String mUid;

	/**
	 * Gets the Scenario product id.
	 *
	 * @return the Scenario product id
	 */
	public String getScenarioProductId() {
		// Plain getter; no validation is done on any field of this item.
		return mScenarioProductId;
	}

	/**
	 * Sets the lock flg.
	 *
	 * @param lockFlg the new lock flg
	 */
	public void setLockFlg(int lockFlg) {
		// The value is stored as given; isUnlocked reads only whether it is zero.
		mLockFlg = lockFlg;
	}

	/**
	 * Sets the Scenario product id.
	 *
	 * @param productId the new Scenario product id
	 */
	public void setScenarioProductId(String productId) {
		mScenarioProductId = productId;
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
	 * Sets the unread flg.
	 *
	 * @param unReadFlg the new unread flg
	 */
	public void setUnReadFlg(int unReadFlg) {
		// The value is stored as given; isRead reads only whether it is zero.
		mUnReadFlg = unReadFlg;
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
	 * Gets the chapter title.
	 *
	 * @return the chapter title
	 */
	public String getChapterTitle() {
		return mChapterTitle;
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
	 * Sets the still id.
	 *
	 * @param stillId the new still id
	 */
	public void setStillId(String stillId) {
		mStillId = stillId;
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
	 * Sets the chapter title.
	 *
	 * @param chapterTitle the new chapter title
	 */
	public void setChapterTitle(String chapterTitle) {
		mChapterTitle = chapterTitle;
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
		// The stored name is kept as set; only the getter passes it through
		// StringHelper.normalize, so toString shows the raw value.
		return StringHelper.normalize(mImageName);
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
	 * Gets the lock flg.
	 *
	 * @return the lock flg
	 */
	public int getLockFlg() {
		return mLockFlg;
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
	 * Checks if is unlocked.
	 *
	 * @return true, if is unlocked
	 */
	public boolean isUnlocked() {
		// Any non-zero lock flag counts as locked, not just 1.
		if (mLockFlg == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the unread flg.
	 *
	 * @return the unread flg
	 */
	public int getUnReadFlg() {
		return mUnReadFlg;
	}

	/**
	 * Checks if the unread flg is 0.
	 *
	 * @return true, if the unread flg is 0
	 */
	public boolean isRead() {
		// Any non-zero unread flag counts as unread.
		if (mUnReadFlg == 0) {
			return true;
		}
		return false;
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
	 * Sets the uid.
	 *
	 * @param uid the new uid
	 */
	public void setUid(String uid) {
		mUid = uid;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int getStatus() {
		return mStatus;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists every field, including mLines, so the output can be long.
		return "ScenarioStillItem [mScenarioProductId=" + mScenarioProductId
				+ ", mTitle=" + mTitle + ", mStillId=" + mStillId
				+ ", mChapterTitle=" + mChapterTitle + ", mStillTitle="
				+ mStillTitle + ", mLines=" + mLines + ", mImageName="
				+ mImageName + ", mLockFlg=" + mLockFlg + ", mUnReadFlg="
				+ mUnReadFlg + ", mStatus=" + mStatus + "]";
	}
}

package com.solrodex.smap.entity;

import java.io.Serializable;

/**
 * The Class StartupGuideItem.
 */
public final class StartupGuideItem implements Serializable {
	
	/** The Startup guide id. */
	private String mStartupGuideId;
	
	/** The m title. */
	private String mTitle;
	
	/** The m button image key name. */
	private String mButtonImageKeyName;
	
	/** The m button image url. */
	private String mButtonImageUrl;
	
	/** The m button image update. */
	private long mButtonImageUpdate;
	
	/** The m button image size. */
	private long mButtonImageSize;
	
	/** The m file key name. */
	private String mFileKeyName;
	
	/** The m updated. */
	private long mUpdated;

	/**
	 * Gets the Startup guide id.
	 *
	 * @return the Startup guide id
	 */
	public String getStartupGuideId() {
		return mStartupGuideId;
	}

	/**
	 * Sets the button image update.
	 *
	 * @param buttonImageUpdate the new button image update
	 */
	public void setButtonImageUpdate(long buttonImageUpdate) {
		// Stored as a raw long; this class does not convert it to a date.
		mButtonImageUpdate = buttonImageUpdate;
	}

	/**
	 * Sets the Startup guide id.
	 *
	 * @param startupGuideId the new Startup guide id
	 */
	public void setStartupGuideId(String startupGuideId) {
		// The id is stored as given, with no check for null or empty.
		mStartupGuideId = startupGuideId;
	}

	/**
	 * Gets the button image key name.
	 *
	 * @return the button image key name
	 */
	public String getButtonImageKeyName() {
		return mButtonImageKeyName;
	}

	/**
	 * Sets the button image size.
	 *
	 * @param buttonImageSize the new button image size
	 */
	public void setButtonImageSize(long buttonImageSize) {
		// Stored as a long; the value is not checked for being negative.
		mButtonImageSize = buttonImageSize;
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
	 * Gets the button image url.
	 *
	 * @return the button image url
	 */
	public String getButtonImageUrl() {
		return mButtonImageUrl;
	}

	/**
	 * Sets the updated.
	 *
	 * @param updated the new updated
	 */
	public void setUpdated(long updated) {
		// Stored as a raw long; it has no default other than 0.
		mUpdated = updated;
	}

	/**
	 * Sets the button image key name.
	 *
	 * @param buttonImageKeyName the new button image key name
	 */
	public void setButtonImageKeyName(String buttonImageKeyName) {
		mButtonImageKeyName = buttonImageKeyName;
	}

	/**
	 * Gets the button image update.
	 *
	 * @return the button image update
	 */
	public long getButtonImageUpdate() {
		return mButtonImageUpdate;
	}

	/**
	 * Sets the button image url.
	 *
	 * @param buttonImageUrl the new button image url
	 */
	public void setButtonImageUrl(String buttonImageUrl) {
		mButtonImageUrl = buttonImageUrl;
	}

	/**
	 * Gets the button image size.
	 *
	 * @return the button image size
	 */
	public long getButtonImageSize() {
		return mButtonImageSize;
	}

	/**
	 * Sets the file key name.
	 *
	 * @param fileKeyName the new file key name
	 */
	public void setFileKeyName(String fileKeyName) {
		mFileKeyName = fileKeyName;
	}

	/**
	 * Gets the file key name.
	 *
	 * @return the file key name
	 */
	public String getFileKeyName() {
		return mFileKeyName;
	}

	/**
	 * Gets the updated.
	 *
	 * @return the updated
	 */
	public long getUpdated() {
		return mUpdated;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The title has a setter but no getter and is only visible here; two labels carry a space
		// after "=".
		return "StartupGuideItem [mStartupGuideId=" + mStartupGuideId
				+ ", mTitle=" + mTitle + ", mButtonImageKeyName= "
				+ mButtonImageKeyName + ", mButtonImageUrl=" + mButtonImageUrl
				+ ", mButtonImageUpdate=" + mButtonImageUpdate
				+ ", mButtonImageSize=" + mButtonImageSize
				+ ", mFileKeyName= " + mFileKeyName
				+ ", mUpdated=" + mUpdated + "]";
	}
}

package com.solrodex.smap.entity;

/**
 * The Class send_stills.
 */
public final class SendStills {
	
	/** The m id. */
	private Long mId = null;
	
	/** The m auth code. */
	private String mAuthCode = null;
	
	/** The m photo id. */
	private String mPhotoId = null;

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(Long id) {
		// The id has a setter but no getter here, so it is only visible through toString.
		mId = id;
	}

	/**
	 * Gets the auth code.
	 *
	 * @return the auth code
	 */
	public String getAuthCode() {
		return mAuthCode;
	}

	/**
	 * Sets the auth code.
	 *
	 * @param authCode the new auth code
	 */
	public void setAuthCode(String authCode) {
		mAuthCode = authCode;
	}

	/**
	 * Gets the photo id.
	 *
	 * @return the photo id
	 */
	public String getPhotoId() {
		// Used by DataMigrator both to set the still unlock flag and for the server resend.
		return mPhotoId;
	}

	/**
	 * Sets the photo id.
	 *
	 * @param photoId the new photo id
	 */
	public void setPhotoId(String photoId) {
		mPhotoId = photoId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label uses the table name send_stills rather than the class name.
		return "send_stills [mId=" + mId + ", mAuthCode=" + mAuthCode
				+ ", mPhotoId=" + mPhotoId + "]";
	}
}

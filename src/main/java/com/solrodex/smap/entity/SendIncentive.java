package com.solrodex.smap.entity;

/**
 * The Class send_incentive.
 */
public class SendIncentive {

	/** The mid. */
	private Long mId = null;
	
	/** The mauth code. */
	private String mAuthCode = null;
	
	/** The m term id. */
	private String mTermId = null;
	
	/** The m event type. */
	private String mEventType = null;
	
	/** The m check date. */
	private Long mCheckDate = null;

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
	 * Gets the term id.
	 *
	 * @return the term id
	 */
	public String getTermId() {
		return mTermId;
	}

	/**
	 * Sets the check date.
	 *
	 * @param checkDate the new check date
	 */
	public void setCheckDate(Long checkDate) {
		// Boxed Long, so the check date may be null when it was never set.
		mCheckDate = checkDate;
	}

	/**
	 * Sets the term id.
	 *
	 * @param termId the new term id
	 */
	public void setTermId(String termId) {
		mTermId = termId;
	}

	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	public String getEventType() {
		return mEventType;
	}

	/**
	 * Sets the event type.
	 *
	 * @param eventType the new event type
	 */
	public void setEventType(String eventType) {
		mEventType = eventType;
	}

	/**
	 * Gets the check date.
	 *
	 * @return the check date
	 */
	public Long getCheckDate() {
		return mCheckDate;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label uses the name send_incentive rather than the class name; null fields print as
		// "null".
		return "send_incentive [mId=" + mId + ", mAuthCode=" + mAuthCode
				+ ", mTermId=" + mTermId + ", mEventType=" + mEventType
				+ ", mCheckDate=" + mCheckDate + "]";
	}

}

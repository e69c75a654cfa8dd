package com.solrodex.smap.entity;

/**
 * The Class send_scenarios.
 */
public class SendScenarios {

	/** The m id. */
	private Long mId = null;
	
	/** The m auth code. */
	private String mAuthCode = null;
	
	/** The m scenario id. */
	private String mScenarioId = null;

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
	 * Gets the scenario id.
	 *
	 * @return the scenario id
	 */
	public String getScenarioId() {
		// Used by DataMigrator both as the key for the read-end flag and for the server resend.
		return mScenarioId;
	}

	/**
	 * Sets the scenario id.
	 *
	 * @param scenarioId the new scenario id
	 */
	public void setScenarioId(String scenarioId) {
		mScenarioId = scenarioId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label uses the table name send_scenarios rather than the class name.
		return "send_scenarios [mId=" + mId + ", mAuthCode=" + mAuthCode
				+ ", mScenarioId=" + mScenarioId + "]";
	}
}

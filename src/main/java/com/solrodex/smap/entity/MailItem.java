package com.solrodex.smap.entity;

/**
 * A mail of a scenario: a row of the table scenario_mailbox, or the mail a scenario is sending.
 */
public class MailItem {

	/** Auth code of the user. */
	private String mAuthCode;

	/** Mail id. */
	private String mMailId;

	/** Id of the character. */
	private String mCharacterId;

	/** Id of the scenario that sent the mail. */
	private String mScenarioId;

	/** Name of the script (adv file) holding the mail. */
	private String mAdvName;

	/** Title (subject). */
	private String mTitle;

	/** Receive time in milliseconds. */
	private long mReceiveTime;

	/** Name of the sender. */
	private String mSenderName;

	/** Read state: 0 unread, 1 read. */
	private int mReadState;

	/** Delete flag: 1 once deleted. */
	private int mDeleteFlg;

	/** Text of the mail. */
	private String mText;

	/** Image of the mail (SRC). */
	private String mImagePath;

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
	 * Gets the mail id.
	 *
	 * @return the mail id
	 */
	public String getMailId() {
		return mMailId;
	}

	/**
	 * Sets the mail id.
	 *
	 * @param mailId the new mail id
	 */
	public void setMailId(String mailId) {
		mMailId = mailId;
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
	 * Gets the scenario id.
	 *
	 * @return the scenario id
	 */
	public String getScenarioId() {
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

	/**
	 * Gets the adv name.
	 *
	 * @return the adv name
	 */
	public String getAdvName() {
		return mAdvName;
	}

	/**
	 * Sets the adv name.
	 *
	 * @param advName the new adv name
	 */
	public void setAdvName(String advName) {
		mAdvName = advName;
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
	 * Sets the receive time.
	 *
	 * @param receiveTime the new receive time
	 */
	public void setReceiveTime(long receiveTime) {
		// Takes milliseconds. A time in seconds would be stored as is, making the time that
		// getReceiveTime returns 1000 times too small.
		mReceiveTime = receiveTime;
	}

	/**
	 * Gets the sender name.
	 *
	 * @return the sender name
	 */
	public String getSenderName() {
		return mSenderName;
	}

	/**
	 * Sets the sender name.
	 *
	 * @param senderName the new sender name
	 */
	public void setSenderName(String senderName) {
		mSenderName = senderName;
	}

	/**
	 * Gets the read state.
	 *
	 * @return the read state
	 */
	public int getReadState() {
		return mReadState;
	}

	/**
	 * Sets the read state.
	 *
	 * @param readState the new read state
	 */
	public void setReadState(int readState) {
		// Stored as given with no range check. See isRead for how each value is read.
		mReadState = readState;
	}

	/**
	 * Sets the delete flg.
	 *
	 * @param deleteFlg the new delete flg
	 */
	public void setDeleteFlg(int deleteFlg) {
		mDeleteFlg = deleteFlg;
	}

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {
		return mText;
	}

	/**
	 * Sets the text.
	 *
	 * @param text the new text
	 */
	public void setText(String text) {
		mText = text;
	}

	/**
	 * Gets the image path.
	 *
	 * @return the image path
	 */
	public String getImagePath() {
		return mImagePath;
	}

	/**
	 * Sets the image path.
	 *
	 * @param imagePath the new image path
	 */
	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	/**
	 * Gets the receive time, in milliseconds, as text.
	 *
	 * @return the receive time
	 */
	public String getReceiveTime() {
		// Returns text although the setter takes a long. A receive time of 1500000000000 ms
		// becomes "1500000000000", and an unset time gives "0".
		return String.valueOf(mReceiveTime);
	}

	/**
	 * Checks if the mail has been read.
	 *
	 * @return true, if the read state is 1
	 */
	public boolean isRead() {
		// Only exactly 1 counts as read. 0, or any other value such as 2, reads as unread.
		return mReadState == 1;
	}

	/**
	 * Checks if the mail has been deleted.
	 *
	 * @return true, if the delete flag is 1
	 */
	public boolean isDeleted() {
		// Only exactly 1 counts as deleted. 0, or any other value, keeps the mail.
		return mDeleteFlg == 1;
	}
}

package com.solrodex.smap.entity;

/**
 * A FAQ entry (meta data "faq"). Built by CatalogParser.
 */
public class FaqItem {

	/** FAQ id. */
	private String mId;

	/** Question. */
	private String mQuestion;

	/** Key name (file name) of the button image. */
	private String mButtonKeyName;

	/** URL of the button image. */
	private String mButtonUrl;

	/** Update time of the button image. */
	private long mButtonUpdated;

	/** Size in bytes of the button image. */
	private long mButtonSize;

	/** Key name: the answer page is &lt;keyName&gt;.html. */
	private String mKeyName;

	/** Update time (version of the answer page). */
	private long mUpdated;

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
	 * Sets the question.
	 *
	 * @param question the new question
	 */
	public void setQuestion(String question) {
		mQuestion = question;
	}

	/**
	 * Gets the button key name.
	 *
	 * @return the button key name
	 */
	public String getButtonKeyName() {
		return mButtonKeyName;
	}

	/**
	 * Sets the button key name.
	 *
	 * @param buttonKeyName the new button key name
	 */
	public void setButtonKeyName(String buttonKeyName) {
		mButtonKeyName = buttonKeyName;
	}

	/**
	 * Gets the button url.
	 *
	 * @return the button url
	 */
	public String getButtonUrl() {
		return mButtonUrl;
	}

	/**
	 * Sets the button url.
	 *
	 * @param buttonUrl the new button url
	 */
	public void setButtonUrl(String buttonUrl) {
		mButtonUrl = buttonUrl;
	}

	/**
	 * Gets the button updated.
	 *
	 * @return the button updated
	 */
	public long getButtonUpdated() {
		return mButtonUpdated;
	}

	/**
	 * Sets the button updated.
	 *
	 * @param buttonUpdated the new button updated
	 */
	public void setButtonUpdated(long buttonUpdated) {
		// The button image is versioned apart from the answer page, so either can change without
		// the other.
		mButtonUpdated = buttonUpdated;
	}

	/**
	 * Gets the button size.
	 *
	 * @return the button size
	 */
	public long getButtonSize() {
		return mButtonSize;
	}

	/**
	 * Sets the button size.
	 *
	 * @param buttonSize the new button size
	 */
	public void setButtonSize(long buttonSize) {
		// Stored as given with no check, so 0 or a negative size is kept as is.
		mButtonSize = buttonSize;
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
		// Used as a file stem: a key name "q12" names the answer page q12.html, so it carries no
		// extension.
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
		// A changed value marks a new version of the answer page. It is independent of the
		// button's update time.
		mUpdated = updated;
	}
}

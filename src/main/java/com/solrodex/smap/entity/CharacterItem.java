package com.solrodex.smap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A character of the catalog (meta data "character"): its episodes, its photo chapters and the
 * content files (key name, URL, update time, size) shown on the screens.
 * Built by CatalogParser.
 */
public class CharacterItem {

	/** Character id. */
	private String mId;

	/** Character name. */
	private String mName;

	/** First name of the character. */
	private String mFirstName;

	/** Episodes (scenarios) of the character. */
	private List<Episode> mEpisodes = new ArrayList<Episode>();

	/** Photo chapters (albums) of the character. */
	private List<Chapter> mChapters = new ArrayList<Chapter>();

	/** Key name (file name) of the prologue database. */
	private String mPrologueKeyName;

	/** URL of the prologue database. */
	private String mPrologueUrl;

	/** Update time of the prologue database. */
	private long mPrologueUpdated;

	/** Size in bytes of the prologue database. */
	private long mPrologueSize;

	/** Key name (file name) of the photo story image. */
	private String mPhotoStoryKeyName;

	/** URL of the photo story image. */
	private String mPhotoStoryUrl;

	/** Update time of the photo story image. */
	private long mPhotoStoryUpdated;

	/** Size in bytes of the photo story image. */
	private long mPhotoStorySize;

	/** Key name (file name) of the character (detail) image. */
	private String mCharacterKeyName;

	/** URL of the character (detail) image. */
	private String mCharacterUrl;

	/** Update time of the character (detail) image. */
	private long mCharacterUpdated;

	/** Size in bytes of the character (detail) image. */
	private long mCharacterSize;

	/** Key name (file name) of the character info image. */
	private String mCharacterInfoKeyName;

	/** URL of the character info image. */
	private String mCharacterInfoUrl;

	/** Update time of the character info image. */
	private long mCharacterInfoUpdated;

	/** Size in bytes of the character info image. */
	private long mCharacterInfoSize;

	/** Key name (file name) of the story info image. */
	private String mStoryInfoKeyName;

	/** URL of the story info image. */
	private String mStoryInfoUrl;

	/** Update time of the story info image. */
	private long mStoryInfoUpdated;

	/** Size in bytes of the story info image. */
	private long mStoryInfoSize;

	/** Key name (file name) of the mail box image. */
	private String mMailBoxKeyName;

	/** URL of the mail box image. */
	private String mMailBoxUrl;

	/** Update time of the mail box image. */
	private long mMailBoxUpdated;

	/** Size in bytes of the mail box image. */
	private long mMailBoxSize;

	/** Key name (file name) of the my page image. */
	private String mMyPageKeyName;

	/** URL of the my page image. */
	private String mMyPageUrl;

	/** Update time of the my page image. */
	private long mMyPageUpdated;

	/** Size in bytes of the my page image. */
	private long mMyPageSize;

	/** Key name (file name) of the character intro (buy story) image. */
	private String mCharacterIntroKeyName;

	/** URL of the character intro (buy story) image. */
	private String mCharacterIntroUrl;

	/** Update time of the character intro (buy story) image. */
	private long mCharacterIntroUpdated;

	/** Size in bytes of the character intro (buy story) image. */
	private long mCharacterIntroSize;

	/** Key name (file name) of the not yet image. */
	private String mNotYetKeyName;

	/** URL of the not yet image. */
	private String mNotYetUrl;

	/** Update time of the not yet image. */
	private long mNotYetUpdated;

	/** Size in bytes of the not yet image. */
	private long mNotYetSize;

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
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Sets the first name.
	 *
	 * @param firstName the new first name
	 */
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	/**
	 * Gets the episodes.
	 *
	 * @return the episodes (never null)
	 */
	public List<Episode> getEpisodes() {
		// The list itself is returned, not a copy, so a caller that adds to it changes this
		// character.
		return mEpisodes;
	}

	/**
	 * Sets the episodes.
	 *
	 * @param episodes the new episodes; null is kept as an empty list
	 */
	public void setEpisodes(List<Episode> episodes) {
		// A non-null list is stored as given, not copied. Null becomes a new empty list, so
		// getEpisodes never returns null.
		mEpisodes = (episodes != null) ? episodes : new ArrayList<Episode>();
	}

	/**
	 * Gets the chapters.
	 *
	 * @return the chapters (never null)
	 */
	public List<Chapter> getChapters() {
		// The list itself is returned, not a copy, so a caller that adds to it changes this
		// character.
		return mChapters;
	}

	/**
	 * Sets the chapters.
	 *
	 * @param chapters the new chapters; null is kept as an empty list
	 */
	public void setChapters(List<Chapter> chapters) {
		// A non-null list is stored as given, not copied. Null becomes a new empty list, so
		// getChapters never returns null.
		mChapters = (chapters != null) ? chapters : new ArrayList<Chapter>();
	}

	/**
	 * Gets the prologue key name.
	 *
	 * @return the prologue key name
	 */
	public String getPrologueKeyName() {
		// Each content file is kept as four fields: key name, URL, update time and size. Until
		// they are set, names and URLs are null, and times and sizes are 0.
		return mPrologueKeyName;
	}

	/**
	 * Sets the prologue key name.
	 *
	 * @param prologueKeyName the new prologue key name
	 */
	public void setPrologueKeyName(String prologueKeyName) {
		mPrologueKeyName = prologueKeyName;
	}

	/**
	 * Gets the prologue url.
	 *
	 * @return the prologue url
	 */
	public String getPrologueUrl() {
		return mPrologueUrl;
	}

	/**
	 * Sets the prologue url.
	 *
	 * @param prologueUrl the new prologue url
	 */
	public void setPrologueUrl(String prologueUrl) {
		mPrologueUrl = prologueUrl;
	}

	/**
	 * Gets the prologue updated.
	 *
	 * @return the prologue updated
	 */
	public long getPrologueUpdated() {
		return mPrologueUpdated;
	}

	/**
	 * Sets the prologue updated.
	 *
	 * @param prologueUpdated the new prologue updated
	 */
	public void setPrologueUpdated(long prologueUpdated) {
		mPrologueUpdated = prologueUpdated;
	}

	/**
	 * Gets the prologue size.
	 *
	 * @return the prologue size
	 */
	public long getPrologueSize() {
		return mPrologueSize;
	}

	/**
	 * Sets the prologue size.
	 *
	 * @param prologueSize the new prologue size
	 */
	public void setPrologueSize(long prologueSize) {
		mPrologueSize = prologueSize;
	}

	/**
	 * Gets the photo story key name.
	 *
	 * @return the photo story key name
	 */
	public String getPhotoStoryKeyName() {
		return mPhotoStoryKeyName;
	}

	/**
	 * Sets the photo story key name.
	 *
	 * @param photoStoryKeyName the new photo story key name
	 */
	public void setPhotoStoryKeyName(String photoStoryKeyName) {
		mPhotoStoryKeyName = photoStoryKeyName;
	}

	/**
	 * Gets the photo story url.
	 *
	 * @return the photo story url
	 */
	public String getPhotoStoryUrl() {
		return mPhotoStoryUrl;
	}

	/**
	 * Sets the photo story url.
	 *
	 * @param photoStoryUrl the new photo story url
	 */
	public void setPhotoStoryUrl(String photoStoryUrl) {
		mPhotoStoryUrl = photoStoryUrl;
	}

	/**
	 * Gets the photo story updated.
	 *
	 * @return the photo story updated
	 */
	public long getPhotoStoryUpdated() {
		return mPhotoStoryUpdated;
	}

	/**
	 * Sets the photo story updated.
	 *
	 * @param photoStoryUpdated the new photo story updated
	 */
	public void setPhotoStoryUpdated(long photoStoryUpdated) {
		mPhotoStoryUpdated = photoStoryUpdated;
	}

	/**
	 * Gets the photo story size.
	 *
	 * @return the photo story size
	 */
	public long getPhotoStorySize() {
		return mPhotoStorySize;
	}

	/**
	 * Sets the photo story size.
	 *
	 * @param photoStorySize the new photo story size
	 */
	public void setPhotoStorySize(long photoStorySize) {
		mPhotoStorySize = photoStorySize;
	}

	/**
	 * Gets the character key name.
	 *
	 * @return the character key name
	 */
	public String getCharacterKeyName() {
		return mCharacterKeyName;
	}

	/**
	 * Sets the character key name.
	 *
	 * @param characterKeyName the new character key name
	 */
	public void setCharacterKeyName(String characterKeyName) {
		mCharacterKeyName = characterKeyName;
	}

	/**
	 * Gets the character url.
	 *
	 * @return the character url
	 */
	public String getCharacterUrl() {
		return mCharacterUrl;
	}

	/**
	 * Sets the character url.
	 *
	 * @param characterUrl the new character url
	 */
	public void setCharacterUrl(String characterUrl) {
		mCharacterUrl = characterUrl;
	}

	/**
	 * Gets the character updated.
	 *
	 * @return the character updated
	 */
	public long getCharacterUpdated() {
		return mCharacterUpdated;
	}

	/**
	 * Sets the character updated.
	 *
	 * @param characterUpdated the new character updated
	 */
	public void setCharacterUpdated(long characterUpdated) {
		mCharacterUpdated = characterUpdated;
	}

	/**
	 * Gets the character size.
	 *
	 * @return the character size
	 */
	public long getCharacterSize() {
		return mCharacterSize;
	}

	/**
	 * Sets the character size.
	 *
	 * @param characterSize the new character size
	 */
	public void setCharacterSize(long characterSize) {
		mCharacterSize = characterSize;
	}

	/**
	 * Gets the character info key name.
	 *
	 * @return the character info key name
	 */
	public String getCharacterInfoKeyName() {
		return mCharacterInfoKeyName;
	}

	/**
	 * Sets the character info key name.
	 *
	 * @param characterInfoKeyName the new character info key name
	 */
	public void setCharacterInfoKeyName(String characterInfoKeyName) {
		mCharacterInfoKeyName = characterInfoKeyName;
	}

	/**
	 * Gets the character info url.
	 *
	 * @return the character info url
	 */
	public String getCharacterInfoUrl() {
		return mCharacterInfoUrl;
	}

	/**
	 * Sets the character info url.
	 *
	 * @param characterInfoUrl the new character info url
	 */
	public void setCharacterInfoUrl(String characterInfoUrl) {
		mCharacterInfoUrl = characterInfoUrl;
	}

	/**
	 * Gets the character info updated.
	 *
	 * @return the character info updated
	 */
	public long getCharacterInfoUpdated() {
		return mCharacterInfoUpdated;
	}

	/**
	 * Sets the character info updated.
	 *
	 * @param characterInfoUpdated the new character info updated
	 */
	public void setCharacterInfoUpdated(long characterInfoUpdated) {
		mCharacterInfoUpdated = characterInfoUpdated;
	}

	/**
	 * Gets the character info size.
	 *
	 * @return the character info size
	 */
	public long getCharacterInfoSize() {
		return mCharacterInfoSize;
	}

	/**
	 * Sets the character info size.
	 *
	 * @param characterInfoSize the new character info size
	 */
	public void setCharacterInfoSize(long characterInfoSize) {
		mCharacterInfoSize = characterInfoSize;
	}

	/**
	 * Gets the story info key name.
	 *
	 * @return the story info key name
	 */
	public String getStoryInfoKeyName() {
		return mStoryInfoKeyName;
	}

	/**
	 * Sets the story info key name.
	 *
	 * @param storyInfoKeyName the new story info key name
	 */
	public void setStoryInfoKeyName(String storyInfoKeyName) {
		mStoryInfoKeyName = storyInfoKeyName;
	}

	/**
	 * Gets the story info url.
	 *
	 * @return the story info url
	 */
	public String getStoryInfoUrl() {
		return mStoryInfoUrl;
	}

	/**
	 * Sets the story info url.
	 *
	 * @param storyInfoUrl the new story info url
	 */
	public void setStoryInfoUrl(String storyInfoUrl) {
		mStoryInfoUrl = storyInfoUrl;
	}

	/**
	 * Gets the story info updated.
	 *
	 * @return the story info updated
	 */
	public long getStoryInfoUpdated() {
		return mStoryInfoUpdated;
	}

	/**
	 * Sets the story info updated.
	 *
	 * @param storyInfoUpdated the new story info updated
	 */
	public void setStoryInfoUpdated(long storyInfoUpdated) {
		mStoryInfoUpdated = storyInfoUpdated;
	}

	/**
	 * Gets the story info size.
	 *
	 * @return the story info size
	 */
	public long getStoryInfoSize() {
		return mStoryInfoSize;
	}

	/**
	 * Sets the story info size.
	 *
	 * @param storyInfoSize the new story info size
	 */
	public void setStoryInfoSize(long storyInfoSize) {
		mStoryInfoSize = storyInfoSize;
	}

	/**
	 * Gets the mail box key name.
	 *
	 * @return the mail box key name
	 */
	public String getMailBoxKeyName() {
		return mMailBoxKeyName;
	}

	/**
	 * Sets the mail box key name.
	 *
	 * @param mailBoxKeyName the new mail box key name
	 */
	public void setMailBoxKeyName(String mailBoxKeyName) {
		mMailBoxKeyName = mailBoxKeyName;
	}

	/**
	 * Gets the mail box url.
	 *
	 * @return the mail box url
	 */
	public String getMailBoxUrl() {
		return mMailBoxUrl;
	}

	/**
	 * Sets the mail box url.
	 *
	 * @param mailBoxUrl the new mail box url
	 */
	public void setMailBoxUrl(String mailBoxUrl) {
		mMailBoxUrl = mailBoxUrl;
	}

	/**
	 * Gets the mail box updated.
	 *
	 * @return the mail box updated
	 */
	public long getMailBoxUpdated() {
		return mMailBoxUpdated;
	}

	/**
	 * Sets the mail box updated.
	 *
	 * @param mailBoxUpdated the new mail box updated
	 */
	public void setMailBoxUpdated(long mailBoxUpdated) {
		mMailBoxUpdated = mailBoxUpdated;
	}

	/**
	 * Gets the mail box size.
	 *
	 * @return the mail box size
	 */
	public long getMailBoxSize() {
		return mMailBoxSize;
	}

	/**
	 * Sets the mail box size.
	 *
	 * @param mailBoxSize the new mail box size
	 */
	public void setMailBoxSize(long mailBoxSize) {
		mMailBoxSize = mailBoxSize;
	}

	/**
	 * Gets the my page key name.
	 *
	 * @return the my page key name
	 */
	public String getMyPageKeyName() {
		return mMyPageKeyName;
	}

	/**
	 * Sets the my page key name.
	 *
	 * @param myPageKeyName the new my page key name
	 */
	public void setMyPageKeyName(String myPageKeyName) {
		mMyPageKeyName = myPageKeyName;
	}

	/**
	 * Gets the my page url.
	 *
	 * @return the my page url
	 */
	public String getMyPageUrl() {
		return mMyPageUrl;
	}

	/**
	 * Sets the my page url.
	 *
	 * @param myPageUrl the new my page url
	 */
	public void setMyPageUrl(String myPageUrl) {
		mMyPageUrl = myPageUrl;
	}

	/**
	 * Gets the my page updated.
	 *
	 * @return the my page updated
	 */
	public long getMyPageUpdated() {
		return mMyPageUpdated;
	}

	/**
	 * Sets the my page updated.
	 *
	 * @param myPageUpdated the new my page updated
	 */
	public void setMyPageUpdated(long myPageUpdated) {
		mMyPageUpdated = myPageUpdated;
	}

	/**
	 * Gets the my page size.
	 *
	 * @return the my page size
	 */
	public long getMyPageSize() {
		return mMyPageSize;
	}

	/**
	 * Sets the my page size.
	 *
	 * @param myPageSize the new my page size
	 */
	public void setMyPageSize(long myPageSize) {
		mMyPageSize = myPageSize;
	}

	/**
	 * Gets the character intro key name.
	 *
	 * @return the character intro key name
	 */
	public String getCharacterIntroKeyName() {
		return mCharacterIntroKeyName;
	}

	/**
	 * Sets the character intro key name.
	 *
	 * @param characterIntroKeyName the new character intro key name
	 */
	public void setCharacterIntroKeyName(String characterIntroKeyName) {
		mCharacterIntroKeyName = characterIntroKeyName;
	}

	/**
	 * Gets the character intro url.
	 *
	 * @return the character intro url
	 */
	public String getCharacterIntroUrl() {
		return mCharacterIntroUrl;
	}

	/**
	 * Sets the character intro url.
	 *
	 * @param characterIntroUrl the new character intro url
	 */
	public void setCharacterIntroUrl(String characterIntroUrl) {
		mCharacterIntroUrl = characterIntroUrl;
	}

	/**
	 * Gets the character intro updated.
	 *
	 * @return the character intro updated
	 */
	public long getCharacterIntroUpdated() {
		return mCharacterIntroUpdated;
	}

	/**
	 * Sets the character intro updated.
	 *
	 * @param characterIntroUpdated the new character intro updated
	 */
	public void setCharacterIntroUpdated(long characterIntroUpdated) {
		mCharacterIntroUpdated = characterIntroUpdated;
	}

	/**
	 * Gets the character intro size.
	 *
	 * @return the character intro size
	 */
	public long getCharacterIntroSize() {
		return mCharacterIntroSize;
	}

	/**
	 * Sets the character intro size.
	 *
	 * @param characterIntroSize the new character intro size
	 */
	public void setCharacterIntroSize(long characterIntroSize) {
		mCharacterIntroSize = characterIntroSize;
	}

	/**
	 * Gets the not yet key name.
	 *
	 * @return the not yet key name
	 */
	public String getNotYetKeyName() {
		return mNotYetKeyName;
	}

	/**
	 * Sets the not yet key name.
	 *
	 * @param notYetKeyName the new not yet key name
	 */
	public void setNotYetKeyName(String notYetKeyName) {
		mNotYetKeyName = notYetKeyName;
	}

	/**
	 * Gets the not yet url.
	 *
	 * @return the not yet url
	 */
	public String getNotYetUrl() {
		return mNotYetUrl;
	}

	/**
	 * Sets the not yet url.
	 *
	 * @param notYetUrl the new not yet url
	 */
	public void setNotYetUrl(String notYetUrl) {
		mNotYetUrl = notYetUrl;
	}

	/**
	 * Gets the not yet updated.
	 *
	 * @return the not yet updated
	 */
	public long getNotYetUpdated() {
		return mNotYetUpdated;
	}

	/**
	 * Sets the not yet updated.
	 *
	 * @param notYetUpdated the new not yet updated
	 */
	public void setNotYetUpdated(long notYetUpdated) {
		mNotYetUpdated = notYetUpdated;
	}

	/**
	 * Gets the not yet size.
	 *
	 * @return the not yet size
	 */
	public long getNotYetSize() {
		return mNotYetSize;
	}

	/**
	 * Sets the not yet size.
	 *
	 * @param notYetSize the new not yet size
	 */
	public void setNotYetSize(long notYetSize) {
		mNotYetSize = notYetSize;
	}
}

package com.solrodex.smap.scenario;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.config.PrefKeys;

import org.apache.commons.lang.StringUtils;

/**
 * Reads and writes scenario options through AppPreferences; holds no state of its own.
 */
public class SkipSettings {
    // Static objects
    private static SkipSettings instance = null; // Singleton

    // Private constructor
    private SkipSettings() {

    }

    /**
     * Get the singleton instance. It will be created if it didn't exist.
     *
     * @return The singleton instance.
     */
    public static SkipSettings getInstance() {
        // Lazy creation is unsynchronized, so concurrent first calls could each build an instance.
        if (instance == null)
            instance = new SkipSettings();
        return instance;
    }

    /**
     * Set the skip state.
     *
     * @param state One of the possible skip states.
     */
    public void setSkipState(SkipState state) {
        AppPreferences p = AppPreferences.getInstance();
        // Enum values with no case leave the stored value unchanged.
        switch (state) {
            case On:
                p.putDefaultString(PrefKeys.SKIP_KEY, PrefKeys.SKIP_ON);
                break;
            case Off:
                p.putDefaultString(PrefKeys.SKIP_KEY, PrefKeys.SKIP_OFF);
                break;
        }
    }

    /**
     * Set the autoplay speed
     *
     * @param speed One of the possible text speeds.
     */
    public void setSpeed(Speed speed) {
        AppPreferences p = AppPreferences.getInstance();
        switch (speed) {
            case Batch:
                p.putDefaultString(PrefKeys.SPEED_KEY, PrefKeys.SPEED_BATCH);
                break;
            case Fast:
                p.putDefaultString(PrefKeys.SPEED_KEY, PrefKeys.SPEED_FAST);
                break;
            case Normal:
                p.putDefaultString(PrefKeys.SPEED_KEY, PrefKeys.SPEED_NORMAL);
                break;
        }
    }

    /**
     * Set the invite code.
     *
     * @param contents The invite code to store.
     */
    public void setInviteCode(String contents) {
        AppPreferences.getInstance().putDefaultString("invite_code", contents);
    }

    /**
     * Set the first and last names.
     *
     * @param firstName The raw first name.
     * @param lastName  The raw last name.
     */
    public void setNames(String firstName, String lastName) {
        // If not empty, replace newlines in the name with spaces.
        if (StringUtils.isNotEmpty(firstName))
            firstName = firstName.replaceAll("\n", " ");
        if (StringUtils.isNotEmpty(lastName))
            lastName = lastName.replaceAll("\n", " ");
        AppPreferences p = AppPreferences.getInstance();
        p.putDefaultString(PrefKeys.FIRST_NAME_KEY, firstName);
        p.putDefaultString(PrefKeys.LAST_NAME_KEY, lastName);
    }

    /**
     * Set the resume story flag.
     *
     * @param flag Whether we should resume a story.
     */
    public void setResumeStoryFlag(boolean flag) {
        AppPreferences.getInstance().putDefaultBoolean("resume_story_flag", flag);
    }

    /**
     * Get the text writing speed.
     *
     * @return Get the user defined text speed. should be one of the constant enumeration types.
     */
    public Speed getSpeed() {
        // A missing or unknown stored value falls back to Batch.
        Speed currentSpeed = Speed.Batch;
        String stringSpeed = AppPreferences.getInstance().getDefaultString(PrefKeys.SPEED_KEY);
        if (PrefKeys.SPEED_BATCH.equals(stringSpeed)) currentSpeed = Speed.Batch;
        else if (PrefKeys.SPEED_FAST.equals(stringSpeed)) currentSpeed = Speed.Fast;
        else if (PrefKeys.SPEED_NORMAL.equals(stringSpeed)) currentSpeed = Speed.Normal;
        return currentSpeed;
    }

    /**
     * Get the text speed value for the current speed setting.
     *
     * @return The text speed value.
     */
    public float getTextSpeed() {
        // Every Speed value is covered by a case, so the Fast default applies only if one is
        // added.
        float textSpeed = PrefKeys.FAST_TEXT_SPEED;
        switch (getSpeed()) {
            case Batch:
                textSpeed = PrefKeys.BATCH_TEXT_SPEED;
                break;
            case Fast:
                textSpeed = PrefKeys.FAST_TEXT_SPEED;
                break;
            case Normal:
                textSpeed = PrefKeys.NORMAL_TEXT_SPEED;
                break;
        }
        return textSpeed;
    }

    /**
     * Get the auto mode state.
     *
     * @return Auto mode is on or off
     */
    public AutoMode getAutoMode() {
        // A missing or unknown stored value reads as auto mode On.
        AutoMode currentAutoMode = AutoMode.On;
        String stringAuto = AppPreferences.getInstance().getDefaultString(PrefKeys.AUTO_MODE_KEY);
        if (PrefKeys.AUTO_MODE_ON.equals(stringAuto)) currentAutoMode = AutoMode.On;
        else if (PrefKeys.AUTO_MODE_OFF.equals(stringAuto)) currentAutoMode = AutoMode.Off;
        return currentAutoMode;
    }

    /**
     * Get the skip state.
     *
     * @return The user defined skip state, should be one of the constant enumeration types
     */
    public SkipState getSkipState() {
        // A missing or unknown stored value reads as skip On.
        SkipState currentSkipState = SkipState.On;
        String stringSkip = AppPreferences.getInstance().getDefaultString(PrefKeys.SKIP_KEY);
        if (PrefKeys.SKIP_ON.equals(stringSkip)) currentSkipState = SkipState.On;
        else if (PrefKeys.SKIP_OFF.equals(stringSkip)) currentSkipState = SkipState.Off;

        return currentSkipState;
    }

    /**
     * Get the first name.
     *
     * @return The first name.
     */
    public String getFirstName() {
        AppPreferences p = AppPreferences.getInstance();
        String first = p.getDefaultString(PrefKeys.FIRST_NAME_KEY);
        // An empty stored name falls back to the SGP config value, which may also be empty.
        if (StringUtils.isEmpty(first))
            // If we can't find a firstname, fall back to the SGP config value.
            first = SgpConfig.getInstance(p.getContext()).getResourceString("first_name");
        return first;
    }

    /**
     * Get the last name.
     *
     * @return The last name.
     */
    public String getLastName() {
        AppPreferences p = AppPreferences.getInstance();
        String last = p.getDefaultString(PrefKeys.LAST_NAME_KEY);
        if (StringUtils.isEmpty(last))
            // If we can't find a lastname, fall back to the SGP config value.
            last = SgpConfig.getInstance(p.getContext()).getResourceString("last_name");
        return last;
    }

    /**
     * Do we have both stored names?
     *
     * @return true if we have both firstname and lastname, false if not.
     */
    public boolean hasNames() {
        // Checks stored names only, without the SGP config fallback the getters use.
        AppPreferences p = AppPreferences.getInstance();
        final String firstName = p.getDefaultString(PrefKeys.FIRST_NAME_KEY);
        final String lastName = p.getDefaultString(PrefKeys.LAST_NAME_KEY);
        return !StringUtils.isEmpty(firstName) && !StringUtils.isEmpty(lastName);
    }

    /**
     * Do we continue from the last saved story episode?
     *
     */
    public boolean isResumeStory() {
        return AppPreferences.getInstance().getDefaultBoolean("resume_story_flag", false);
    }

    /**
     * Get the stored invite code.
     *
     * @return The code string, or an empty string if none is stored.
     */
    public String getInviteCode() {
        // Returns an empty string when no code is stored.
        return AppPreferences.getInstance().getDefaultStringOr("invite_code", "");
    }

    /**
     * Enumeration types of Speeds
     */
    public enum Speed {
        Batch, Fast, Normal
    }

    /**
     * Enumeration string values of AutoModes.
     */
    public enum AutoMode {
        On, Off,
    }

    /**
     * Enumeration string values of SkipStates.
     */
    public enum SkipState {
        On, Off;
    }
}

package com.solrodex.smap.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys of the values that the app keeps in AppPreferences (default and autosave files) and in the
 * bookmark JSON, plus the screen size of the running scenario.
 * <p>
 * Each key is held once. The scenario engine (ScriptReader) writes the play state under these
 * keys; MessageWindow reads it back on resume, BookmarkScene copies it into a bookmark,
 * LoadBookMarkActivity copies a bookmark back, and BaseActivity resets it before a new story.
 */
public final class PrefKeys {

	/** Number of sound channels the scenario plays on (ScriptReader channels 0 to 9). */
	private static final int SOUND_CHANNEL_COUNT = 10;

	/** Number of slots in each of the KEY_LAYER_* arrays. */
	private static final int LAYER_SLOT_COUNT = 10;

	/** Screen width in pixels of the running scenario; set by StartActivity. */
	public static int width;

	/** Screen height in pixels of the running scenario; set by StartActivity. */
	public static int height;

	/** Display width in pixels; set by StartActivity. */
	public static int displayWidth;

	/** Name of the story database file opened by StartActivity (last part of the path). */
	public static final String KEY_DB_NAME = "db_name";

	/** Absolute path of the story database file opened by StartActivity. */
	public static final String KEY_DB_FILE_PATH = "db_file_path";

	/** Id of the scenario being played (ScriptReader.startScenario); "0" for none. */
	public static final String CURRENT_SCENARIO_ID = "current_scenario_id";

	/** Name of the script (adv file) being played. */
	public static final String KEY_SCENARIO_POSITION = "scenario_position";

	/** Line index in the current script. */
	public static final String LINE_INDEX = "line_index";

	/** Colour value of the message window, an int as a string. */
	public static final String WINDOW_COLOR = "window_color";

	/** "true" while a choice menu is open. */
	public static final String CHOICE_PENDING = "choice_pending";

	/** Line at which the open choice ends. */
	public static final String CHOICE_INDEX = "choice_end_line";

	/** Last text line shown (also the line shown on a bookmark). */
	public static final String KEY_ADV_TEXT = "adv_text";

	/** "true" once the current text has been shown. */
	public static final String TEXT_SHOWN = "text_shown";

	/** Text log of the running scenario. */
	public static final String TEXT_LOG = "text_log";

	/** Visibility of the name box. */
	public static final String NAME_VISIBLE = "name_visible";

	/** Text of the name box. */
	public static final String NAME_TEXT = "name_text";

	/** Type of the name box. */
	public static final String NAME_TYPE = "name_type";

	/** Chapter (episode) number of the running scenario; "0" for none. */
	public static final String KEY_CHAPTER_NO = "chapter_no";

	/** Title of the running episode. */
	public static final String EPISODE_TITLE = "episode_title";

	/** Number of times a scenario has been cleared. */
	public static final String CLEAR_COUNT = "clear_count";

	/** "true" when the running story is to be resumed from the saved state. */
	public static final String KEY_RESUME_STORY = "resume_story";

	/** Flag of the running scenario. */
	public static final String KEY_SCENARIO_FLAG = "scenario_flag";

	/** Resume text of the running scenario: the last text line shown (KEY_ADV_TEXT). */
	public static final String KEY_RESUME_TEXT = KEY_ADV_TEXT;

	/** Skip state of the running scenario. */
	public static final String KEY_SKIP_STATE = "scenario_skip_state";

	/** Text speed of the running scenario. */
	public static final String KEY_SPEED = "scenario_text_speed";

	/** Saved auto and skip states, kept to restore them. */
	public static final String KEY_SKIP_SETTINGS = "scenario_skip_settings";

	/** First name used by the running scenario. */
	public static final String KEY_FIRST_NAME = "scenario_first_name";

	/** Last name used by the running scenario. */
	public static final String KEY_LAST_NAME = "scenario_last_name";

	/** Invite code used by the running scenario. */
	public static final String KEY_INVITE_CODE = "scenario_invite_code";

	/** Next start position of an interrupted scenario. */
	public static final String KEY_POSITION = "interrupted_position";

	/** Id of an interrupted scenario. */
	public static final String KEY_SCENARIO_ID = "interrupted_scenario_id";

	/** Skip setting (SKIP_ON or SKIP_OFF). */
	public static final String SKIP_KEY = "skip_mode";

	/** Value of SKIP_KEY: skip on. */
	public static final String SKIP_ON = "on";

	/** Value of SKIP_KEY: skip off. */
	public static final String SKIP_OFF = "off";

	/** Text speed setting (SPEED_BATCH, SPEED_FAST or SPEED_NORMAL). */
	public static final String SPEED_KEY = "text_speed";

	/** Value of SPEED_KEY: whole text at once. */
	public static final String SPEED_BATCH = "batch";

	/** Value of SPEED_KEY: fast. */
	public static final String SPEED_FAST = "fast";

	/** Value of SPEED_KEY: normal. */
	public static final String SPEED_NORMAL = "normal";

	/** Auto mode setting (AUTO_MODE_ON or AUTO_MODE_OFF). */
	public static final String AUTO_MODE_KEY = "auto_mode";

	/** Value of AUTO_MODE_KEY: on. */
	public static final String AUTO_MODE_ON = "on";

	/** Value of AUTO_MODE_KEY: off. */
	public static final String AUTO_MODE_OFF = "off";

	/** The player's first name. */
	public static final String FIRST_NAME_KEY = "first_name";

	/** The player's last name. */
	public static final String LAST_NAME_KEY = "last_name";

	/** Characters shown per frame at batch speed (the whole text at once). */
	public static final float BATCH_TEXT_SPEED = 1000f;

	/** Characters shown per frame at fast speed. */
	public static final float FAST_TEXT_SPEED = 2f;

	/** Characters shown per frame at normal speed. */
	public static final float NORMAL_TEXT_SPEED = 1f;

	/** Channel of each sound channel, by channel number. */
	public static final String[] CHANNEL_KEYS = keys("sound_channel_", SOUND_CHANNEL_COUNT);

	/** Sound source of each sound channel. */
	public static final String[] SRC_KEYS = keys("sound_src_", SOUND_CHANNEL_COUNT);

	/** Volume of each sound channel. */
	public static final String[] VOLUME_KEYS = keys("sound_volume_", SOUND_CHANNEL_COUNT);

	/** Loop setting of each sound channel. */
	public static final String[] LOOP_KEYS = keys("sound_loop_", SOUND_CHANNEL_COUNT);

	/** Wait setting of each sound channel. */
	public static final String[] WAIT_KEYS = keys("sound_wait_", SOUND_CHANNEL_COUNT);

	/** Image of each layer slot (the keys of layerImageKeys). */
	public static final String[] KEY_LAYER_IMAGES = keys("layer_image_", LAYER_SLOT_COUNT);

	/** Animation of each layer slot. */
	public static final String[] KEY_LAYER_ANIMS = keys("layer_slot_anim_", LAYER_SLOT_COUNT);

	/** Moved x of each layer slot (the keys of xKeys). */
	public static final String[] KEY_LAYER_X = keys("layer_x_", LAYER_SLOT_COUNT);

	/** Moved y of each layer slot (the keys of yKeys). */
	public static final String[] KEY_LAYER_Y = keys("layer_y_", LAYER_SLOT_COUNT);

	/** Alpha of each layer slot. */
	public static final String[] KEY_LAYER_ALPHA = keys("layer_slot_alpha_", LAYER_SLOT_COUNT);

	/**
	 * Holds only constants and static helpers and is never instantiated; width, height and
	 * displayWidth are the only state, shared by the whole process.
	 */
	private PrefKeys() {
	}

	/**
	 * Keys of the image shown on each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> layerImageKeys(int count) {
		// Uses the same prefix as KEY_LAYER_IMAGES, so for count up to LAYER_SLOT_COUNT it returns
		// the first count entries of that array. For example, 3 gives layer_image_0, layer_image_1
		// and layer_image_2. Changing either prefix alone splits stored values from the keys that
		// read them.
		return keyList("layer_image_", count);
	}

	/**
	 * Keys of the horizontal flip of each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> flipXKeys(int count) {
		// Has no fixed array counterpart; any count is accepted, and the keys just keep counting
		// up.
		return keyList("layer_flip_x_", count);
	}

	/**
	 * Keys of the x position of each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> xKeys(int count) {
		// Gives the same strings as KEY_LAYER_X below LAYER_SLOT_COUNT, so both name the same
		// stored value.
		return keyList("layer_x_", count);
	}

	/**
	 * Keys of the y position of each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> yKeys(int count) {
		// Gives the same strings as KEY_LAYER_Y below LAYER_SLOT_COUNT, so both name the same
		// stored value.
		return keyList("layer_y_", count);
	}

	/**
	 * Keys of the text of each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> layerTextKeys(int count) {
		// The prefix is used nowhere else here, so these keys never match one of the fixed layer
		// arrays.
		return keyList("layer_text_", count);
	}

	/**
	 * Keys of the visibility of each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> layerVisibleKeys(int count) {
		// Layer 0 comes first, matching the order of the other per-layer key lists with the same
		// count.
		return keyList("layer_visible_", count);
	}

	/**
	 * Keys of the locked (linked) state of each layer.
	 *
	 * @param count number of layers
	 * @return one key per layer, layer 0 first
	 */
	public static List<String> layerLockedKeys(int count) {
		// Locked state has its own prefix, apart from the layer_slot_ arrays.
		return keyList("layer_locked_", count);
	}

	/**
	 * Builds prefix plus index for index 0 to count - 1; a count of 0 or below gives an empty
	 * list. A new list is returned on every call, so a caller may change it without affecting
	 * anyone else.
	 */
	private static List<String> keyList(String prefix, int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// The index is appended in plain decimal without padding, so layer_x_10 sorts before
			// layer_x_2 as a string; key order follows layer order only in the list itself.
			list.add(prefix + i);
		}
		return list;
	}

	/**
	 * Array form used for the static key tables, filled during class initialisation in field
	 * order.
	 */
	private static String[] keys(String prefix, int count) {
		List<String> list = keyList(prefix, count);
		// A correctly sized array lets toArray fill it in place, returning count keys in list
		// order.
		return list.toArray(new String[list.size()]);
	}
}

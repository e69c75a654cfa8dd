/*
 * Shows three bookmark slots read from PrologueSettings, each as a label built from the saved
 * character, text and chapter. A chosen slot can be copied into AppPreferences, after which
 * ScenarioDownloader fetches its scenario. onCreate fills the slots and shows a non-cancelable
 * loading dialog, onResume reloads the array and requests bookmarks through BookmarkApi with
 * BookMarkSyncCallback, and onPause dismisses the dialog. The slot listeners and
 * saveBookmarkToPrefs use 0-based slot ids, while formatBookmarkLabel takes 1-based indexes.
 */
package com.solrodex.smap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.BookmarkApi;
import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.JsonUtil;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBookMarkActivity extends BaseActivity {
    /**
     * Static, so it holds across instances of this screen. Once set, later selections do not start
     * another ScenarioDownloader.
     */
    static boolean isDownloading = false;

    /**
     * Non-null only while shown: onPause dismisses it and sets it to null, so a later onPause does
     * nothing.
     */
    ProgressDialog loadingDialog;
    /**
     * Reloaded from PrologueSettings in onCreate, onResume and saveBookmarkToPrefs. Null counts as
     * no bookmarks, and an entry at 0 to 2 that is JSON null counts as an empty slot.
     */
    JSONArray bookmarkArray = null;

    private TextView bookmarkView1 = null;
    private TextView bookmarkView2 = null;
    private TextView bookmarkView3 = null;
    /**
     * Indexed 0 to 2 by slot. formatBookmarkLabel sets each entry from whether its slot has a
     * bookmark, and saveBookmarkToPrefs clears the entry of the slot it copies.
     */
    Boolean[] bookmarkExists = new Boolean[]{false, false, false};

    /**
     * Handed to each ScenarioDownloader this screen starts; the callback is built with this
     * activity.
     */
    ScenarioDownloader.DownloadListener downloadListener = new LoadBookMarkCallback(this);

    final boolean isStoryInProgress() {
        return SkipSettings.getInstance().isResumeStory();
    }

    /**
     * Rebuilds the three labels from the current bookmarkArray without touching click listeners or
     * heights. A JSONException, for example entry 1 holding a number instead of an object, stops
     * the method at that entry. The later labels then keep their old text, and no font size is
     * reapplied.
     */
    final void refreshBookmarkLabels() {
        try {
            bookmarkView1.setText(this.formatBookmarkLabel((bookmarkArray != null && !bookmarkArray.isNull(0)) ? bookmarkArray.getJSONObject(0) : null, 1));
            bookmarkView2.setText(this.formatBookmarkLabel((bookmarkArray != null && !bookmarkArray.isNull(1)) ? bookmarkArray.getJSONObject(1) : null, 2));
            bookmarkView3.setText(this.formatBookmarkLabel((bookmarkArray != null && !bookmarkArray.isNull(2)) ? bookmarkArray.getJSONObject(2) : null, 3));
            this.applyBookmarkFontSize(bookmarkView1);
            this.applyBookmarkFontSize(bookmarkView2);
            this.applyBookmarkFontSize(bookmarkView3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a bookmark label view.
     */
    private TextView setupBookmarkView(int bookmark, int height) {
        // The id must name a TextView in the inflated layout, or the cast throws. The height is
        // the pixel height computed in onCreate, so each label matches its bookmark image.
        TextView textView = (TextView) this.findViewById(bookmark);
        textView.setTextColor(getColor("bookmark_color"));
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setHeight(height);
        return textView;
    }

    /**
     * Fills text_format_bookmark_label with four arguments: the 1-based index, the character name,
     * the text and the chapter part. The index also selects bookmarkExists[index - 1], so it must
     * be 1 to 3.
     */
    private String formatBookmarkLabel(JSONObject bookmark, int index) {
        String label = resourceHelper.getResourceString("text_format_bookmark_label");
        String advChara = "";
        String advText = "";
        String advChapter = "";

        if (bookmark != null) {
            advChara = bookmark.optString("NOW_ADV_CHARACTER");
            // With isMcwEnabled, every occurrence of the character name followed by a space is
            // removed from the text: character "Rin" and text "Rin Hello" give "Hello".
            advText = isMcwEnabled() ?
                    bookmark.optString(PrefKeys.KEY_ADV_TEXT).replace(advChara + " ", "") :
                    bookmark.optString(PrefKeys.KEY_ADV_TEXT);
            // Chapter "0" gives an empty chapter part. Any other value, including the empty string
            // optString returns for a missing key, is formatted with text_format_bookmark_chapter.
            advChapter = bookmark.optString(PrefKeys.KEY_CHAPTER_NO).equals("0") ? "" :
                    String.format(resourceHelper.getResourceString("text_format_bookmark_chapter"),
                            bookmark.optString(PrefKeys.KEY_CHAPTER_NO));
            bookmarkExists[index - 1] = true;
        } else {
            // An empty slot shows the no-bookmark text with empty character and chapter parts.
            advText = resourceHelper.getResourceString("text_label_bookmark_no_bookmark");
            bookmarkExists[index - 1] = false;
        }

        // A saved bookmark with chapter "0" drops the character name from the label unless
        // isPrologueCharaShown is true; an empty slot cannot reach this branch.
        if ((bookmark != null) && ("".equals(advChapter))) {
            if (!isPrologueCharaShown()) {
                return String.format(label, index, "", advText, advChapter);
            }
        }

        return String.format(label, index, advChara, advText, advChapter);
    }

    private void applyBookmarkFontSize(TextView bookmarkView) {
        // Font size
        int deviceWidth = SgpUtility.getDisplayWidth(this.getApplicationContext());
        // Scales 13.5 from a 320-wide reference and truncates through the int cast: a 720 value
        // gives 720 / 320 × 13.5 = 30.375, so 30 pixels.
        float fontSize = (int) (1F * deviceWidth / 320F * 13.5F);
        resourceHelper.logDebug(logTag, "fontSize: " + fontSize);

        bookmarkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Returns true for a zero-length array or one whose entries are all JSON null; bArray must not
     * be null.
     */
    boolean isBookmarkArrayEmpty(JSONArray bArray) {
        for (int index = 0; index < bArray.length(); index++) {
            if (!bArray.isNull(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the selected bookmark into the preferences.
     */
    void saveBookmarkToPrefs(int slotId) {
        // slotId is 0-based and indexes both bookmarkArray and bookmarkExists. When
        // PrologueSettings returns no array, only this flag changes: no preferences are written,
        // the resume flag is not set and no download starts.
        bookmarkExists[slotId] = false;

        AppPreferences appPref = AppPreferences.getInstance();
        String[] simpleKeys = null;

        // Reads the array afresh instead of using the copy loaded in onCreate or onResume, and
        // stores it back into bookmarkArray.
        bookmarkArray = PrologueSettings.getInstance().getBookmarkArray();
        if (bookmarkArray != null) {
            JSONObject bookmarkObj = JsonUtil.getJsonObjectAt(bookmarkArray, slotId);
            // Each group below writes values under the same key names they have in the bookmark
            // object.
            simpleKeys = new String[]{"NOW_ADV_CHARACTER", PrefKeys.KEY_ADV_TEXT, PrefKeys.KEY_CHAPTER_NO};

            for (int i = 0; i < simpleKeys.length; i++) {
                appPref.putDefaultString(simpleKeys[i], JsonUtil.getString(bookmarkObj, simpleKeys[i]));
            }

            simpleKeys = new String[]{
                    PrefKeys.CURRENT_SCENARIO_ID, PrefKeys.KEY_SCENARIO_POSITION,
                    PrefKeys.LINE_INDEX, PrefKeys.WINDOW_COLOR, PrefKeys.NAME_VISIBLE, PrefKeys.NAME_TEXT,
                    PrefKeys.NAME_TYPE, PrefKeys.CHOICE_PENDING, PrefKeys.CHOICE_INDEX,
                    PrefKeys.TEXT_LOG, PrefKeys.EPISODE_TITLE, PrefKeys.TEXT_SHOWN
            };

            for (int i = 0; i < simpleKeys.length; i++) {
                appPref.putDefaultString(simpleKeys[i], JsonUtil.getString(bookmarkObj, simpleKeys[i]));
            }

            simpleKeys = new String[]{
                    "pref_key_mail_acquisition_screen", "pref_key_mail_auth_code",
                    "pref_key_mail_id", "pref_key_mail_character_id", "pref_key_mail_scenairo_id",
                    "pref_key_mail_adv_name", "pref_key_mail_title",
                    "pref_key_mail_recive_time", "pref_key_mail_send_name"
            };

            for (int i = 0; i < simpleKeys.length; i++) {
                appPref.putDefaultString(simpleKeys[i], JsonUtil.getString(bookmarkObj, simpleKeys[i]));
            }

            // layer_count must be a numeric string resource, or parseInt throws
            // NumberFormatException. The four key lists are read with the same index, so xKeys,
            // yKeys and flipXKeys must each be at least as long as layerKeys.
            int layerCount = Integer.parseInt(resourceHelper.getResourceString("layer_count"));
            List<String> layerKeys = PrefKeys.layerImageKeys(layerCount);
            List<String> flipXKeys = PrefKeys.flipXKeys(layerCount);
            List<String> xKeys = PrefKeys.xKeys(layerCount);
            List<String> yKeys = PrefKeys.yKeys(layerCount);

            for (int i = 0; i < layerKeys.size(); i++) {
                appPref.putDefaultString(layerKeys.get(i), JsonUtil.getString(bookmarkObj, layerKeys.get(i)));
                appPref.putDefaultString(xKeys.get(i), JsonUtil.getString(bookmarkObj, xKeys.get(i)));
                appPref.putDefaultString(yKeys.get(i), JsonUtil.getString(bookmarkObj, yKeys.get(i)));
                appPref.putDefaultString(flipXKeys.get(i), JsonUtil.getString(bookmarkObj, flipXKeys.get(i)));
            }

            // Sound state is copied only when sound is enabled. SRC_KEYS, VOLUME_KEYS, LOOP_KEYS
            // and WAIT_KEYS are indexed in step with CHANNEL_KEYS and must be at least as long.
            // With sound off, this method leaves these keys as they were.
            if (this.isSoundEnabled()) {
                for (int i = 0; i < PrefKeys.CHANNEL_KEYS.length; i++) {
                    appPref.putDefaultString(PrefKeys.CHANNEL_KEYS[i], JsonUtil.getString(bookmarkObj, PrefKeys.CHANNEL_KEYS[i]));
                    appPref.putDefaultString(PrefKeys.SRC_KEYS[i], JsonUtil.getString(bookmarkObj, PrefKeys.SRC_KEYS[i]));
                    appPref.putDefaultString(PrefKeys.VOLUME_KEYS[i], JsonUtil.getString(bookmarkObj, PrefKeys.VOLUME_KEYS[i]));
                    appPref.putDefaultString(PrefKeys.LOOP_KEYS[i], JsonUtil.getString(bookmarkObj, PrefKeys.LOOP_KEYS[i]));
                    appPref.putDefaultString(PrefKeys.WAIT_KEYS[i], JsonUtil.getString(bookmarkObj, PrefKeys.WAIT_KEYS[i]));
                }
            }

            // getJSONObject throws when exp_params is missing or is not an object; the empty
            // string is then stored in its place, and pref_key_auto_save below is handled the same
            // way.
            try {
                appPref.putDefaultString("exp_params", bookmarkObj.getJSONObject("exp_params").toString());
            } catch (JSONException e) {
                appPref.putDefaultString("exp_params", "");
            }

            // Auto save data
            try {
                appPref.putDefaultString("pref_key_auto_save", bookmarkObj.getJSONObject("pref_key_auto_save").toString());
            } catch (JSONException e) {
                appPref.putDefaultString("pref_key_auto_save", "");
            }

            // Mark the story as in progress
            SkipSettings.getInstance().setResumeStoryFlag(true);

            // Start the download only once
            if (!isDownloading) {
                isDownloading = true;

                ScenarioDownloader downloader = new ScenarioDownloader(this, downloadListener);
                // The download gets the value just written under CURRENT_SCENARIO_ID.
                downloader.start(appPref.getDefaultString(PrefKeys.CURRENT_SCENARIO_ID));
            }
        }
    }

    /**
     *  Ask for confirmation to dispose of a bookmark
     */
    void confirmBookmarkDispose(int slotId) {
        // Cancel goes to CancelDialogListener. OK passes the same slotId to
        // BookMarkDialogClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(resourceHelper.getResourceString("dialog_msg_bookmark_comfirm"));
        builder.setMessage(resourceHelper.getResourceString("dialog_msg_bookmark_dispose"));

        // negative button
        builder.setNegativeButton(android.R.string.cancel,
                new CancelDialogListener(this));
        // positive button
        builder.setPositiveButton(android.R.string.ok,
                new BookMarkDialogClickListener(this, slotId));

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(resourceHelper.getLayoutId("bookmark_load_activity_layout"));
        this.setupScreenWithDummy("page_title_bookmark", null);
        this.setNavigationButtons();

        // Bookmark
        final ImageView ivBookmarkInfo = (ImageView) this.findViewById(this.getViewId("iv_bookmark_info"));
        final ImageView ivBookmark1 = (ImageView) this.findViewById(this.getViewId("iv_bookmark1"));
        final ImageView ivBookmark2 = (ImageView) this.findViewById(this.getViewId("iv_bookmark2"));
        final ImageView ivBookmark3 = (ImageView) this.findViewById(this.getViewId("iv_bookmark3"));

        // Image shared by the bookmark buttons
        final Drawable drawableBookmark = resourceHelper.getDrawable("x02_02_btn_bookmark");

        // Set images
        ivBookmarkInfo.setImageDrawable(resourceHelper.getDrawable("x02_02_text"));
        // Each image is fitted to the display width minus 10, and the three bookmark buttons share
        // one Drawable instance.
        this.setImageLayout(ivBookmarkInfo, ivBookmarkInfo.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);

        ivBookmark1.setImageDrawable(drawableBookmark);
        this.setImageLayout(ivBookmark1, ivBookmark1.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);

        ivBookmark2.setImageDrawable(drawableBookmark);
        this.setImageLayout(ivBookmark2, ivBookmark2.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);

        ivBookmark3.setImageDrawable(drawableBookmark);
        this.setImageLayout(ivBookmark3, ivBookmark3.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);

        // The JSON reads below share one try block. A JSONException at any slot skips the
        // remaining labels, which then get no text, font size or click listener.
        try {
            bookmarkArray = PrologueSettings.getInstance().getBookmarkArray();

            // Create view
            int bookmarkHeight = (int) (((1F * SgpUtility.getDisplayWidth(this)) / (ivBookmark1.getDrawable().getIntrinsicWidth())) *
                    (ivBookmark1.getDrawable().getIntrinsicHeight()));

            // bookmarkHeight above scales the button image's intrinsic height by the full display
            // width over its intrinsic width. A 720 display and a 600 × 100 image give 720 / 600 ×
            // 100 = 120 pixels, truncated by the cast.
            bookmarkView1 = setupBookmarkView(getViewId("et_bookmark1"), bookmarkHeight);
            bookmarkView1.setText(this.formatBookmarkLabel((bookmarkArray != null && !bookmarkArray.isNull(0)) ? bookmarkArray.getJSONObject(0) : null, 1));
            // The listener classes are 0-based: Slot0 belongs to bookmark label 1, Slot1 to label
            // 2 and Slot2 to label 3.
            bookmarkView1.setOnClickListener(new BookMarkSlot0ClickListener(this));
            this.applyBookmarkFontSize(bookmarkView1);

            bookmarkView2 = setupBookmarkView(getViewId("et_bookmark2"), bookmarkHeight);
            bookmarkView2.setText(this.formatBookmarkLabel((bookmarkArray != null && !bookmarkArray.isNull(1)) ? bookmarkArray.getJSONObject(1) : null, 2));
            bookmarkView2.setOnClickListener(new BookMarkSlot1ClickListener(this));
            this.applyBookmarkFontSize(bookmarkView2);

            bookmarkView3 = setupBookmarkView(getViewId("et_bookmark3"), bookmarkHeight);
            bookmarkView3.setText(this.formatBookmarkLabel((bookmarkArray != null && !bookmarkArray.isNull(2)) ? bookmarkArray.getJSONObject(2) : null, 3));
            bookmarkView3.setOnClickListener(new BookMarkSlot2ClickListener(this));
            this.applyBookmarkFontSize(bookmarkView3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created after the labels and made non-cancelable, so Back cannot close it; onPause
        // dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(resourceHelper.getResourceString("loading_message"));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the array each time the screen comes to the front, then requests bookmarks
        // through BookmarkApi. Handling of the reply is left to BookMarkSyncCallback, which gets
        // this activity.
        bookmarkArray = PrologueSettings.getInstance().getBookmarkArray();

        BookmarkApi bookmarkApi = new BookmarkApi(this);
        bookmarkApi.fetchBookmarks(new BookMarkSyncCallback(this));
    }
}

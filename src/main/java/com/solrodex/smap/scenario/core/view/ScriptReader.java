/*
 * Reads scenario scripts line by line and turns each tag into screen, sound, save and branching
 * state. advance picks one line: from a script pushed by SCRIPT while one is running, otherwise
 * from the main lines, which are refilled from the common prologue list when they run out. It
 * removes comment lines and passes the text to the inner ScriptDisplay, whose executeCommand
 * matches the first tag and calls that tag's handler. Both classes share the reader's line arrays,
 * lineIndex, wait timer and keyword-wait state: a handler sets lineIndex to the line before the
 * one that should run next, and advance then adds one unless a KEYWAIT line still has parts to
 * show. Progress such as the line index, scenario position, layer images, sound channels and text
 * log is written to the default and autosave preference stores as tags run.
 */
package com.solrodex.smap.scenario.core.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.YouHaveGotMailActivity;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.BgmManager;
import com.solrodex.smap.debug.BookmarkTagHelper;
import com.solrodex.smap.debug.SoundPlayer;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.MailItem;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.api.IncentiveRegistration;
import com.solrodex.smap.scenario.CharCell;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.core.NodeLinks;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.sorted.OrderedNodeList;
import com.solrodex.smap.scenario.sprite.AlignedSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton that holds the reading position. ScriptDisplay is a non-static inner class, so its
 * handlers read and change these fields directly instead of receiving them as arguments.
 */
public class ScriptReader {
    /**
     * Display state that advance returns. loadScript and startScenario replace it with a fresh
     * ScriptDisplay, which drops the sprites, text, log and modes of the previous one.
     */
    private ScriptDisplay window;
    /**
     * A null timer counts as finished in isTimeUp. WAIT, CHAPTER_END, timed image effects and
     * SOUND with WAIT=ON set it, and clearWaitTimer sets it back to null.
     */
    private Tween waitTimer = null;
    /**
     * Starts true. The text and KEYWAIT handlers set it to false once they have produced display
     * text, and setWaiting lets callers change it.
     */
    private boolean waiting;
    /**
     * Main script lines after splitting on newlines. The choice, IF, JUMP and text handlers write
     * comment-stripped text back into these entries as they scan ahead.
     */
    private String[] lines;
    /**
     * Index of the line that the next advance reads. The main lines and a pushed script share it,
     * and handlers set it to one before their target because advance adds one after each command.
     */
    private int lineIndex;
    /**
     * Index in the main lines of the SCRIPT tag that pushed the pending script. Reading resumes at
     * returnLine + 1 when the pushed lines run out.
     */
    private int returnLine;
    /**
     * Scenario position that was stored before SCRIPT switched it. It is null until the first
     * SCRIPT tag with a SRC has run.
     */
    private String returnScript;
    /**
     * Lines of the script pushed by SCRIPT. They are non-null while that script is being read, and
     * currentLines returns them in place of the main lines.
     */
    private String[] pendingLines;
    /**
     * Pieces of a KEYWAIT line, split at each KEYWAIT tag. While this is non-null, advance leaves
     * lineIndex unchanged, so the same line runs again and shows its next piece.
     */
    private String[] keywordParts;
    /**
     * Index in keywordParts of the next piece to show. It returns to 0 when every piece has been
     * shown.
     */
    private int charIndex;
    /**
     * Text of the KEYWAIT pieces shown so far on the current line. Each piece is appended with no
     * separator.
     */
    private String currentText;
    /**
     * Skip flag passed in by the last advance call. It is separate from ScriptDisplay's own
     * skipMode, and image, scroll and sound handlers read it to drop transition times to 0.
     */
    private boolean skipMode;
    /**
     * When true, the text loops start a new output line after every 17 characters, even without a
     * newline in the source.
     */
    private boolean fastText;
    /**
     * The single reader. reset sets it to null, so the next getInstance builds a reader with a new
     * display and position 0.
     */
    private static ScriptReader instance = null;

    /**
     * Private, so every reader comes from getInstance. No lines are loaded until loadScript,
     * loadSecondaryScript or startScenario runs, and returnScript is left null.
     */
    private ScriptReader() {
        waiting = true;
        lines = null;
        keywordParts = null;
        currentText = "";
        window = new ScriptDisplay();
        pendingLines = null;
        lineIndex = 0;
        charIndex = 0;
        returnLine = 0;
        skipMode = false;
        fastText = false;
    }

    /**
     * 色文字列を変換
     */
    private int parseColor(String color, int defaultColor) {
        // Reads the string as hexadecimal RGB. For example, "ff8000" gives 16744448, which splits
        // into red 255, green 128 and blue 0 and becomes an opaque colour. Eight hex digits such
        // as "ffffffff" exceed int range, so parseInt throws and the default is kept.
        try {
            int rgb = Integer.parseInt(color, 16);
            int red = (rgb & 0xff0000) >> 16;
            int green = (rgb & 0xff00) >> 8;
            int blue = rgb & 0xff;
            defaultColor = android.graphics.Color.rgb(red, green, blue);
        } catch (NumberFormatException e) {
            /*NOP*/
        }
        // Returns the parsed colour, or defaultColor when the text was not valid hex.
        return defaultColor;
    }

    /**
     * インスタンスの取得
     */
    public static ScriptReader getInstance() {
        // The reader is created on the first call, and again on the first call after reset has
        // cleared it.
        if (instance == null)
            instance = new ScriptReader();
        return instance;
    }

    /**
     * The lines being read: those of a script pushed by SCRIPT while it runs, else the main
     * script's.
     */
    private String[] currentLines() {
        // Because pendingLines takes precedence, handlers that run during a pushed script search
        // and rewrite that script's lines instead of the main ones.
        return (pendingLines != null) ? pendingLines : lines;
    }

    /**
     * 等号評価処理
     */
    private boolean evaluateCondition(String condition, int mode) {
        // Tests a COND string such as "score>=3" against stored expression variables. mode is the
        // operator code from findOperator: 1 is >=, 2 is ==, 3 is >, 4 is <= and 5 is <. Mode 0
        // means no operator was found and gives false.
        AppPreferences appPref = AppPreferences.getInstance();

        // Spaces are removed first, so "score >= 3" splits into "score" and "3".
        condition = condition.replaceAll(" ", "");
        String[] cond = new String[2];
        boolean flag = false;
        int queryint = -1;
        int refint = -1;

        switch (mode) {
            case 0: return false;
            case 1:
                // findOperator tests >= before >, so "a>=3" arrives here as mode 1 and is never
                // split on ">" into "a" and "=3".
                cond = condition.split(">=");
                break;
            case 2:
                cond = condition.split("==");
                // With ==, a stored value for the left name that is not a number switches to string
                // comparison (mode 6). The right side is then taken as a stored name, or as literal
                // text when that name has no value.
                if (!StringUtils.isEmpty(appPref.getExpParam(cond[0])) && !StringUtils.isNumeric(appPref.getExpParam(cond[0])))
                    mode = 6;
                break;
            case 3:
                cond = condition.split(">");
                break;
            case 4:
                cond = condition.split("<=");
                break;
            case 5:
                cond = condition.split("<");
                break;
        }

        // The left side is always a variable name. When its stored value is missing or not a
        // number, parseInt throws and queryint stays -1. For example, "flag<1" with flag unset
        // compares -1 < 1 and is true.
        try {
            queryint = Integer.parseInt((appPref.getExpParam(cond[0])));
        } catch (NumberFormatException e) {
            /*NOP*/
        }

        try {
            refint = Integer.parseInt(cond[1]);
        } catch (Exception e) {
            try {
                refint = Integer.parseInt((appPref.getExpParam(cond[1])));
            } catch (NumberFormatException e2) {
                refint = 0;
            }
        }

        // Each case returns false as soon as its comparison fails. Only a comparison that holds
        // falls through to the true result below.
        switch (mode) {
            case 1:
                if (!(queryint >= refint))
                    return flag;
                break;
            case 2:
                if (!(queryint == refint))
                    return flag;
                break;
            case 3:
                if (!(queryint > refint))
                    return flag;
                break;
            case 4:
                if (!(queryint <= refint))
                    return flag;
                break;
            case 5:
                if (!(queryint < refint))
                    return flag;
                break;
            case 6:
                String refStr = StringUtils.isEmpty(appPref.getExpParam(cond[1])) ? cond[1] : appPref.getExpParam(cond[1]);
                // The string comparison is exact and case-sensitive. StringUtils.isNumeric accepts
                // only digits, so a stored value such as "-3" also takes this text comparison.
                if (!(appPref.getExpParam(cond[0]).equals(refStr)))
                    return flag;
                break;
            default:
                return flag;
        }

        flag = true;

        return flag;
    }

    /**
     * 比較演算子の判定
     */
    private int findOperator(String token) {
        // Returns 0 when the token has no operator. Two-character operators are tested before
        // their one-character prefixes. An operator must have at least one character before it
        // (index > 0), so "<3" gives 0. For example, "a<=5" gives 4.
        int operator = 0;
        token = token.replaceAll(" ", "");
        int index = token.indexOf(">=");
        if(index > 0) {
            operator = 1;
        } else {
            index = token.indexOf("==");
            if(index > 0) {
                operator = 2;
            } else {
                index = token.indexOf(">");
                if(index > 0) {
                    operator = 3;
                } else {
                    index = token.indexOf("<=");
                    if(index > 0) {
                        operator = 4;
                    } else {
                        index = token.indexOf("<");
                        if(index > 0) {
                            operator = 5;
                        }
                    }
                }
            }
        }
        return operator;
    }

    /**
     * コメント行を除去
     */
    private String stripComments(String tmpString) {
        // Removes every line whose first character is ";" and joins the rest with newlines. For
        // example, "; note\ntext" gives "text". A single comment line gives an empty string, which
        // advance treats as a stop.
        String[] tmpLines = tmpString.split("\n");
        String buf = "";
        for(int i=0; i<tmpLines.length; i++) {
            // Only a ";" in the first column marks a comment. A line with spaces before the ";" is
            // kept.
            if (tmpLines[i].startsWith(";")) {
                continue;
            }
            // The first kept line goes in without a separator, so the result never starts with a
            // newline.
            if(buf.length() == 0) {
                buf = tmpLines[i];
            } else {
                buf += "\n" + tmpLines[i];
            }
        }
        return buf;
    }

    /**
     * メール通知
     */
    private void openMailNotification() {
        // Runs only while PrologueSettings reports the mail acquisition screen. It saves the
        // pending mail to the database, clears the flag and opens YouHaveGotMailActivity for that
        // mail's character.
        if(PrologueSettings.getInstance().isMailAcquisitionScreen()) {
            MailItem mailInfo = PrologueSettings.getInstance().loadMailInfo();

            // メールの情報をデータベースへ保存します。
            if (mailInfo != null) {
                DatabaseManager.getInstance().acquireMail(mailInfo);
            }
            // The flag is set to "0" before the activity starts, so a later CHAPTER_END does not
            // show the same notification again.
            PrologueSettings.getInstance().setMailAcquisitionScreen("0");

            StartActivity activity = (StartActivity)StartActivity.getCurrentActivity();

            Intent intent = new Intent(activity, YouHaveGotMailActivity.class);
            intent.putExtra("characterId", mailInfo.getCharacterId());

            activity.startActivity(intent);
            // The slide-in and slide-out animations are looked up by name ("in_down" and
            // "out_down") through the activity's config instead of by resource constant.
            activity.overridePendingTransition(
                    activity.getConfig().getIdentifier("in_down", "anim"),
                    activity.getConfig().getIdentifier("out_down", "anim"));
        }
    }

    /**
     * テキスト送り
     */
    public ScriptDisplay advance(CanvasRenderer renderer, boolean skipMode) {
        // Runs one step. It picks the line to read, removes comment lines, lets the display
        // execute it, and then moves lineIndex on by one unless a KEYWAIT line still has pieces
        // left. It returns the reader's current window, which may be a new display if a prologue
        // scenario was started in this call.
        AppPreferences appPref = AppPreferences.getInstance();
        String tmp = new String();

        // Stored on the reader so that handlers called during this step see the caller's skip
        // setting through ScriptReader.this.skipMode.
        this.skipMode = skipMode;

        // pendingLines holds a script pushed by the SCRIPT tag. It is read with the shared
        // lineIndex, and returnLine records where the main lines resume. The saved LINE_INDEX
        // and scenario position always point at returnLine of the main script, so a resume lands
        // back in the main script rather than inside the pushed one.
        if (pendingLines != null) {
            appPref.putDefaultString(PrefKeys.LINE_INDEX, String.valueOf(returnLine));
            appPref.putAutosaveString(PrefKeys.LINE_INDEX, String.valueOf(returnLine));
            appPref.putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, returnScript);
            appPref.putAutosaveString(PrefKeys.KEY_SCENARIO_POSITION, returnScript);
            if (lineIndex >= pendingLines.length) {
                lineIndex = returnLine + 1;
                // If the SCRIPT tag was the last main line, tmp stays empty, and the empty-line
                // path below stops the window.
                if (lineIndex < lines.length) {
                    tmp = lines[lineIndex];
                }
                pendingLines = null;
            } else {
                tmp = pendingLines[lineIndex];
            }
        } else {
            // Main lines that are missing or used up are refilled from the common prologue list.
            // Each refill takes the first scenario still in the list.
            if (lines == null || lineIndex >= lines.length) {
                List<String> scenarios = PrologueSettings.getInstance().getCommonPrologueList();
                // An empty or missing list ends the prologue, and no script line runs in this
                // call.
                if(scenarios == null || scenarios.size() == 0) {
                    // The first-run branch runs only while "isCommonPrologue" is still "false" (a
                    // missing key reads as "false"). It sets the flag to "true" before starting
                    // InitialDataLoadActivity, so a later empty list skips the registration and
                    // only finishes the activity.
                    if(appPref.getDefaultStringOr("isCommonPrologue", "false").equals("false")){
                        window.setAutoMode(true);
                        StartActivity mActivity = (StartActivity) StartActivity.getCurrentActivity();
                        PrologueSettings.getInstance().setReadBreakPrologue("");

                        // Both stores are updated before the next activity starts, so a later call
                        // with an empty list takes only the plain finish path below.
                        appPref.putDefaultString("isCommonPrologue", "true");
                        appPref.putAutosaveString("isCommonPrologue", "true");
                        com.solrodex.smap.scenario.SkipSettings.getInstance().setResumeStoryFlag(false);
                        new IncentiveRegistration(mActivity).registerIncentive("2", System.currentTimeMillis());
                        AppPreferences.getInstance().setIllegalTransition(false);

                        // InitialDataLoadActivity is started before the current activity is
                        // finished, so the app moves on to that screen instead of closing.
                        mActivity.startActivity(new Intent(mActivity, InitialDataLoadActivity.class));
                        mActivity.finish();
                    }
                    // The current activity is finished when one is registered. The window returns
                    // with lineIndex unchanged.
                    window.setAutoMode(true);
                    if(StartActivity.getCurrentActivity() != null) {
                        StartActivity.getCurrentActivity().finish();
                    }
                    return window;
                }

                // The scenario position is stored before the scenario starts, so a save made while
                // it runs names this scenario.
                appPref.putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, scenarios.get(0));
                appPref.putAutosaveString(PrefKeys.KEY_SCENARIO_POSITION, scenarios.get(0));

                PrologueSettings.getInstance().setReadBreakPrologue(scenarios.get(0));

                // startScenario replaces the reader's window and lines. Because getInstance
                // returns this same reader, the line read below comes from the new script at index
                // 0.
                ScriptReader.getInstance().startScenario(scenarios.get(0));
                ScriptReader.getInstance().setLineIndex(0);
                // The scenario just started is removed and the shortened list is stored back, so
                // the next refill starts the following entry.
                scenarios.remove(0);
                PrologueSettings.getInstance().setCommonPrologueList(scenarios);
            }
            tmp = lines[lineIndex];
        }

        // An empty line runs no command and only marks the window as stopped.
        if (tmp.length() > 0) {
            // コメント削除
            tmp = stripComments(tmp);
            if (tmp.length() > 0) {
                if(window.skipMode == false) {
                }
                window.executeCommand(renderer, tmp);
            } else {
                window.setStopped(true);
            }
        } else {
            window.setStopped(true);
        }

        // While keywordParts is non-null, the same KEYWAIT line must run again to show its next
        // piece, so the index is not advanced.
        if (keywordParts == null) {
            lineIndex++;

            // During fast-forward, the debug break-point text is searched for in the main line at
            // the new index, ignoring case. A match turns fast-forward off and clears the break
            // point. Reading past the end of the lines throws, and that exception is ignored.
            if(renderer.isFastForward() == true) {
                try {
                    //ブレイクポイントあり
                    String pointStr = AppPreferences.getInstance().getDebugBreakPointText().toLowerCase(Locale.ENGLISH);
                    String targetStr = lines[lineIndex].toLowerCase(Locale.ENGLISH);

                    // An empty break-point text is not tested, because every line contains the
                    // empty string.
                    if(pointStr.length() != 0 && targetStr.indexOf(pointStr) != -1) {
                        //ブレイクポイントによるシナリオの一時停止
                        renderer.setFastForward(false);
                        AppPreferences.getInstance().setDebugBreakPointText("");
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    /*NOP*/
                }
            }
        }

        return window;
    }

    /**
     * スプライトの解放
     */
    public void reset() {
        // Releases the current display's sprite list and drops the singleton. Code that still
        // holds this reader keeps using its old state, and getInstance builds a fresh one.
        if (window != null && window.getSprites() != null) {
            window.getSprites().release();
        }
        instance = null;
    }

    /**
     * 行インデックスのセット
     */
    public void setLineIndex(int i) {
        lineIndex = i;
    }

    /**
     * シナリオの読み込み
     */
    public void loadScript(String script) {
        // Creates a fresh display, reads the script through the cache's getFileText, puts the
        // player's names in place of the name keywords, and splits the text into lines. lineIndex
        // is left unchanged.
        window = new ScriptDisplay();
        PrologueCache cache = PrologueCache.getInstance();
        String tmp = cache.getFileText(script);
        // When the cache has no text for the script, the previous lines stay in place.
        if (tmp != null) {
            SkipSettings skipSettings = SkipSettings.getInstance();
            // <, > and ; in names become full-width characters, so an inserted name can't start a
            // tag or turn a line into a comment. For example, a first name starting with ";" would
            // otherwise make its line disappear in stripComments.
            String firstName = skipSettings.getFirstName().replaceAll("<", "＜").replaceAll(">", "＞").replaceAll(";","；");
            String lastName = skipSettings.getLastName().replaceAll("<", "＜").replaceAll(">", "＞").replaceAll(";","；");
            // Only this exact tag text is replaced. The same keyword written with different
            // spacing or quoting is left as it is.
            tmp = tmp.replace("<KEYWORD KEYWORD=\"FIRST_NAME\">", firstName);
            tmp = tmp.replace("<KEYWORD KEYWORD=\"LAST_NAME\">", lastName);
            // FULL_NAME is the first name, one space, then the last name.
            tmp = tmp.replace("<KEYWORD KEYWORD=\"FULL_NAME\">", firstName + " " + lastName);
            lines = tmp.split("\n");
        }
    }

    /**
     * ウェイト処理
     */
    public void setWaiting(boolean wait) {
        waiting = wait;
    }

    /**
     * ウェイトタイマーが終了しているかを判定
     */
    public boolean isTimeUp(long time) {
        // True when no timer is set, or when the timer reports that it has finished at the given
        // time.
        return waitTimer == null || waitTimer.isFinished(time);
    }

    /**
     * 文字列インデクサをリセット
     */
    public void setCharIndex(int i) {
        charIndex = i;
    }

    /**
     * サブスクリプト読み込み
     */
    public void loadSecondaryScript(String script) {
        // Works like loadScript, but keeps the current display and reads through getFileString.
        // DLSCRIPT reaches it through downloadScript, so sprites and text stay on screen while the
        // lines are swapped.
        PrologueCache cache = PrologueCache.getInstance();
        String tmp = cache.getFileString(script);
        if (tmp != null) {
            SkipSettings skipSettings = SkipSettings.getInstance();
            String firstName = skipSettings.getFirstName().replaceAll("<", "＜").replaceAll(">", "＞").replaceAll(";","；");
            String lastName = skipSettings.getLastName().replaceAll("<", "＜").replaceAll(">", "＞").replaceAll(";","；");
            tmp = tmp.replace("<KEYWORD KEYWORD=\"FIRST_NAME\">", firstName);
            tmp = tmp.replace("<KEYWORD KEYWORD=\"LAST_NAME\">", lastName);
            tmp = tmp.replace("<KEYWORD KEYWORD=\"FULL_NAME\">", firstName + " " + lastName);
            lines = tmp.split("\n");
        }
    }

    /**
     * このオブジェクトのウインドウを返します
     */
    public ScriptDisplay getCurrentWindow() {
        return window;
    }

    /**
     * 指定したシナリオでゲームを開始
     */
    public void startScenario(String scenarioId) {
        // Begins a scenario with a fresh display. Within this method scenarioId is only stored as
        // CURRENT_SCENARIO_ID, and the text is read from the start index of the cache opened
        // below. lineIndex is not reset here, and advance sets it to 0 afterwards.
        window = new ScriptDisplay();
        AppPreferences.getInstance().putDefaultString(PrefKeys.CURRENT_SCENARIO_ID, scenarioId);

        // The previous cache is released before a new one is opened, so the start index below
        // comes from the newly opened cache.
        if(PrologueCache.getInstance() != null) {
            PrologueCache.getInstance().release();
        }

        PrologueCache.openSecondary(AppPreferences.getInstance().getContext());
        PrologueCache cache = PrologueCache.getInstance();
        // The text of the cache's start file becomes the new main script. If it is null, the old
        // lines stay.
        String tmp = cache.getFileString(cache.getStartIndex());

        if (tmp != null) {
            SkipSettings skipSettings = SkipSettings.getInstance();
            String firstName = skipSettings.getFirstName().replaceAll("<", "＜").replaceAll(">", "＞").replaceAll(";","；");
            String lastName = skipSettings.getLastName().replaceAll("<", "＜").replaceAll(">", "＞").replaceAll(";","；");
            tmp = tmp.replace("<KEYWORD KEYWORD=\"FIRST_NAME\">", firstName);
            tmp = tmp.replace("<KEYWORD KEYWORD=\"LAST_NAME\">", lastName);
            tmp = tmp.replace("<KEYWORD KEYWORD=\"FULL_NAME\">", firstName + " " + lastName);
            lines = tmp.split("\n");
        }
    }

    /**
     * ウェイトタイマーのクリア
     */
    public void clearWaitTimer() {
        // Once the timer is cleared, isTimeUp returns true for any time.
        waitTimer = null;
    }

    /**
     * メッセージウェイトの判定
     */
    public boolean isWaiting() {
        return waiting;
    }

    /**
     * シナリオ画面の表示状態
     */
    public class ScriptDisplay {
        /**
         * Display and command state for the scene being played. executeCommand dispatches each
         * line by its tag to the handlers below. Those handlers fill the fields that describe the
         * name box, text, background, layer sprites, screen effect and colours, and they move the
         * outer reader's lineIndex for branching.
         */
        private final int modeNone = 0;             // なし
        private final int modeOne = 1;
        private final int modeTwo = 2;

        /**
         * Screen effect code set by SCREEN: FADE gives 3, WIPE_BLIND_UP 6, WIPE_BLIND_DOWN 7 and
         * LOVE_PLUS 4. DIR=IN then changes 3 to 2, 6 to 8 and 7 to 9. An EFFECT not in this list
         * keeps the previous code.
         */
        private int effectType;
        /**
         * CHAPTER sets this to false and CHAPTER_END sets it to true. isAnimating exposes it.
         */
        private boolean animating;
        /**
         * TIME of the last SCREEN tag that had one. It defaults to 30, and a TIME that can't be
         * parsed also gives 30.
         */
        private int transitionTime;

        /**
         * Set true by each WINDOW tag. It adds the speaker header to KEYWAIT log entries, and
         * together with needsRedraw it lets the first plain text block after the WINDOW be logged.
         */
        public boolean firstLine;
        public Bitmap windowBitmap;          // テキストボックスの画像
        public boolean windowVisible;
        public Bitmap nameBitmap;            // 名前フレーム
        public boolean hasName;                // 名前フレームがあるかどうか
        public String speakerName;            // 名前
        /**
         * Set by WINDOW when a visible box is shown. The plain-text path clears it after logging
         * once, so later text blocks under the same WINDOW are not added to the log.
         */
        public boolean needsRedraw;

        private OrderedNodeList layerSprites;        // スプライトリスト(重ね合わせした画像の表示順リスト)
        private Bitmap background;    // 背景画像
        private boolean imageLoaded;
        private PrologueImageLoader imageLoader;
        /**
         * Text to draw. It starts null, and setNameBox sets it to "" until text arrives.
         */
        private String text;

        private boolean autoMode = false;    // オートテキスト送り
        private boolean skipMode = false;    // 既読テキストスキップ
        private boolean lineWrap = false;    // 自動折り返し
        private boolean stopped = false;    // アニメーション停止
        private String logText = new String();    // ログ
        private boolean hidden = false;        // ウインドウ非表示

        /**
         * Colour of the SCREEN effect. It is opaque black by default and whenever COLOR can't be
         * parsed.
         */
        private int screenColor;
        /**
         * Set true by every BGCOLOR tag, even one without a SRC.
         */
        private boolean colorSet = false;
        private int colorValue;            // 色値
        /**
         * Ten slots that CHAPTER_END releases. playSound keeps its players in BgmManager's array,
         * not here.
         */
        private SoundPlayer[] soundChannels = new SoundPlayer[10];

        /**
         * A new display starts with no window, no name, no sprites, no text, black colours and a
         * transition time of 30.
         */
        public ScriptDisplay() {
            layerSprites = null;
            imageLoaded = false;
            hasName = false;
            nameBitmap = null;
            speakerName = "";
            windowVisible = false;
            windowBitmap = null;
            firstLine = true;
            needsRedraw = true;
            imageLoader = PrologueImageLoader.getInstance();
            animating = false;
            choiceMode=false;
            endLine = 0;
            choices = new LinkedHashMap<String, Integer>();
            selectMode = false;
            iconShown = false;
            colorValue = android.graphics.Color.rgb(0, 0, 0);
            effectType = 0;
            screenColor = 0xff000000;
            transitionTime = 30;
            text = null;
        }

        // 座標を2倍にし、Y方向は範囲外を端の値に丸める
        private Point clampPoint(int x, int y){
            // Doubles both coordinates. A doubled y of 480 or more becomes 854, and one of -480 or
            // less becomes -854. For example, (-120, 100) gives (-240, 200), and y = 300 doubles
            // to 600 and becomes 854.
            int scaledY = y * 2;
            if(scaledY <= -480){
                scaledY = -854;
            }
            if(scaledY >= 480){
                scaledY = 854;
            }
            return new Point(x * 2, scaledY);
        }

        // 文字送り
        private void applyKeywordText(CanvasRenderer renderer, AppPreferences appPref, HashMap<String, String> parameterMap) {
            // Shows the next KEYWAIT piece. It appends the piece to currentText, sets the display
            // text (with "←Touch" when CURSOR is ON), clears waiting, and logs when the window is
            // visible.
            setSkipMode(true);
            setLineWrap(false);
            String tmp = "";
            Paint paint = new Paint();
            paint.setTextSize(19);
            // Once every piece is used, nothing is appended, but the text and log steps below
            // still run.
            if (charIndex < keywordParts.length) {
                if (keywordParts[charIndex].length() > 0) {
                    currentText += keywordParts[charIndex];
                    // The log lines are built from the display text as it was before this piece,
                    // because text is replaced only further down. window is the display that
                    // advance is running, so normally this same object.
                    String tmpText = window.getText();
                    if (tmpText != null && tmpText.length() > 0) {
                        String lineTmp = "";
                        int mapKey = 0;
                        for (int i = 0; i < tmpText.length(); i++) {
                            String thisStr = tmpText.substring(i, i + 1);
                            if ("\n".equals(thisStr)) {
                                tmp += lineTmp + "\n";
                                lineTmp = "";
                                mapKey = 0;
                            } else {
                                // With fastText on, an output line is closed after 17 characters.
                                // The 18th character then starts the next line and the count
                                // starts again.
                                if(mapKey == 17 && fastText) {
                                    tmp += lineTmp + "\n";
                                    lineTmp = thisStr;
                                    mapKey = 0;
                                } else {
                                    lineTmp += thisStr;
                                    mapKey++;
                                }
                            }
                        }
                        // Both empty values here are the interned literal "", so this reference
                        // test is false only when lineTmp is empty. A trailing segment with no
                        // newline after it still gets one added.
                        if (lineTmp != "") {
                            tmp += lineTmp + "\n";
                        }
                    }
                }
                // The index moves on even for an empty piece. For example, "A<KEYWAIT
                // CURSOR=\"ON\">B" splits into "A" and "B", which are shown on two calls.
                charIndex++;
            }

            // parameterMap is rebuilt from the whole line on every call, so CURSOR=ON on the line
            // adds the marker to each of its pieces. Removing it here affects only this call's
            // map.
            if (parameterMap.get("CURSOR") != null && parameterMap.get("CURSOR").equals("ON")) {
                text = currentText + "←Touch";
                parameterMap.remove("CURSOR");
            } else {
                text = currentText;
            }
            // Clearing waiting tells the caller that text is ready.
            waiting = false;

            // TEXT_SHOWN is set in both stores on every piece, whether or not the window is
            // visible.
            appPref.putDefaultString(PrefKeys.TEXT_SHOWN, "true");
            appPref.putAutosaveString(PrefKeys.TEXT_SHOWN, "true");
            String disp = "";

            // The log and the stored text are updated only while a window is visible. The speaker
            // header is added only while firstLine is set, which this method never clears.
            if (windowVisible) {
                if (hasName && speakerName.length() > 0 && firstLine) {
                    disp += "[" + speakerName + "]\n";
                }
                disp += tmp + "\n";
                // The log is appended only when the text differs from the last stored display
                // text. Running the same piece again therefore does not duplicate the entry.
                if (!text.equals(appPref.getDefaultString(PrefKeys.KEY_ADV_TEXT))) {
                    logText += disp + "\n";
                    appPref.putDefaultString(PrefKeys.TEXT_LOG, logText);
                    appPref.putAutosaveString(PrefKeys.TEXT_LOG, logText);
                }
                appPref.putDefaultString(PrefKeys.KEY_ADV_TEXT, text);
                appPref.putAutosaveString(PrefKeys.KEY_ADV_TEXT, text);
            }
        }

        // スクロール画像処理
        private void applyPosition(CanvasRenderer renderer, HashMap<String, String> parameterMap) {
            // Handles SCROLL. It turns the X and Y position names into an offset, doubles and
            // limits it with clampPoint, and moves the sprite on an odd LAYER together with the
            // sprite on the layer above it. The move is relative to each sprite's current position
            // and takes TIME frames, or 0 in skip mode.
            setStopped(true);
            AppPreferences appPref = AppPreferences.getInstance();
            Point pos = new Point(0, 0);
            if (parameterMap != null) {
                int time = 0;
                if (parameterMap.get("TIME") != null) {
                    try {
                        time = Integer.parseInt(parameterMap.get("TIME"));
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                }
                // In skip mode the move ends at once, because a time of 0 is passed to startMove.
                if (ScriptReader.this.skipMode) {
                    time = 0;
                }
                // LAYER "1" to "9" is used as given. Any other value, or no LAYER, gives layer 0,
                // which is even, so nothing moves.
                int layerNum = 0;
                if (parameterMap.get("LAYER") != null) {
                    if (parameterMap.get("LAYER").equals("1")) {
                        layerNum = 1;
                    } else if (parameterMap.get("LAYER").equals("2")) {
                        layerNum = 2;
                    } else if (parameterMap.get("LAYER").equals("3")) {
                        layerNum = 3;
                    } else if (parameterMap.get("LAYER").equals("4")) {
                        layerNum = 4;
                    } else if (parameterMap.get("LAYER").equals("5")) {
                        layerNum = 5;
                    } else if (parameterMap.get("LAYER").equals("6")) {
                        layerNum = 6;
                    } else if (parameterMap.get("LAYER").equals("7")) {
                        layerNum = 7;
                    } else if (parameterMap.get("LAYER").equals("8")) {
                        layerNum = 8;
                    } else if (parameterMap.get("LAYER").equals("9")) {
                        layerNum = 9;
                    }
                }
                // The names are fractions of the screen width. With a width of 480, XLO gives
                // -480, XLE -240, XL -120, XCL -40, XC 0, and XCR, XR, XRE and XRO the matching
                // positive values. An unknown name leaves x at 0.
                if (parameterMap.get("X") != null) {
                    try {
                        if (parameterMap.get("X").equals("XLO")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width);
                        } else if (parameterMap.get("X").equals("XLE")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width / 2);
                        } else if (parameterMap.get("X").equals("XL")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width / 4);
                        } else if (parameterMap.get("X").equals("XCL")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width / 12);
                        } else if (parameterMap.get("X").equals("XC")) {
                            pos.x = 0;
                        } else if (parameterMap.get("X").equals("XCR")) {
                            pos.x = (int) Math.floor(PrefKeys.width / 12);
                        } else if (parameterMap.get("X").equals("XR")) {
                            pos.x = (int) Math.floor(PrefKeys.width / 4);
                        } else if (parameterMap.get("X").equals("XRE")) {
                            pos.x = (int) Math.floor(PrefKeys.width / 2);
                        } else if (parameterMap.get("X").equals("XRO")) {
                            pos.x = (int) Math.floor(PrefKeys.width);
                        }
                    } catch (NumberFormatException e) {
                        pos.x = 0;
                    }
                }
                // YC gives 0, YCU half the height and YU the full height. For example, with a
                // height of 800, YCU gives 400, and clampPoint later doubles that to 800 and
                // limits it to 854.
                if (parameterMap.get("Y") != null) {
                    try {
                        if (parameterMap.get("Y").equals("YC")) {
                            pos.y = 0;
                        } else if (parameterMap.get("Y").equals("YCU")) {
                            pos.y = (int) Math.floor(PrefKeys.height / 2);
                        } else if (parameterMap.get("Y").equals("YU")) {
                            pos.y = (int) Math.floor(PrefKeys.height);
                        }
                    } catch (NumberFormatException e) {
                        pos.y = 0;
                    }
                }
                // Nothing moves unless X or Y was given and a sprite list exists.
                if ((parameterMap.get("X") != null || parameterMap.get("Y") != null)) {
                    AlignedSprite targetSprite = null;
                    AlignedSprite nextLayerSprite = null;
                    if (layerSprites != null) {
                        targetSprite = (AlignedSprite) layerSprites.findByOrder(layerNum);
                        nextLayerSprite = (AlignedSprite) layerSprites.findByOrder(layerNum + 1);
                        // Only odd layers start a move, and the next layer follows. For example,
                        // LAYER=3 moves the sprites on layers 3 and 4 by the same offset.
                        if (layerNum % 2 == 1) {
                            Point clampedPos = clampPoint(pos.x , pos.y);
                            // The number of layers comes from the "layer_count" config resource. A
                            // value that isn't a number makes parseInt throw.
                            int layer_count = Integer.parseInt(SgpConfig.getInstance(AppPreferences.getInstance().getContext()).getResourceString("layer_count"));
                            List<String> prefKeyX = PrefKeys.xKeys(layer_count);
                            List<String> prefKeyY = PrefKeys.yKeys(layer_count);
                            if (targetSprite != null) {
                                // The target is the current position plus the limited offset. For
                                // example, with a width of 480, XL gives -120, which doubles to
                                // -240, so a sprite at x 100 moves to -140. The target is stored
                                // under the layer's X and Y keys in both stores.
                                int moveX = clampedPos.x + (int) targetSprite.getPosition().x;
                                int moveY = clampedPos.y + (int) targetSprite.getPosition().y;
                                targetSprite.startMove(renderer, new Point(moveX, moveY), time);
                                appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(moveX));
                                appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(moveY));
                                appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(moveX));
                                appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(moveY));
                            }
                            // The layer above moves only when the target layer also has a sprite.
                            if (targetSprite != null && nextLayerSprite != null) {
                                int moveX = clampedPos.x + (int) nextLayerSprite.getPosition().x;
                                int moveY = clampedPos.y + (int) nextLayerSprite.getPosition().y;
                                nextLayerSprite.startMove(renderer, new Point(moveX, moveY), time);
                                appPref.putDefaultString(prefKeyX.get(layerNum + 1), String.valueOf(moveX));
                                appPref.putDefaultString(prefKeyY.get(layerNum + 1), String.valueOf(moveY));
                                appPref.putAutosaveString(prefKeyX.get(layerNum + 1), String.valueOf(moveX));
                                appPref.putAutosaveString(prefKeyY.get(layerNum + 1), String.valueOf(moveY));
                            }
                        }
                    }
                }
            }
        }

        // メール登録
        private void registerMail(HashMap<String, String> parameterMap) {
            // Builds the mail from the tag and the current scenario. It saves the mail to both
            // preference stores with state "1" and to the database, but only when every required
            // field has a value.
            if(parameterMap != null) {
                MailItem mailInfo = buildMail(parameterMap);

                // Mail that fails the check is dropped after a debug log line. Nothing is stored.
                if (validateMail(mailInfo)) {
                    AppPreferences.getInstance().saveMailInfo(mailInfo, "1");
                    AppPreferences.getInstance().saveMailInfoToAutosave(mailInfo, "1");

                    DatabaseManager.getInstance().saveScenarioMail(mailInfo);
                }
            }
        }

        // メール情報のバリデーション（必須項目が送られてきているかどうかのチェック）
        private boolean validateMail(MailItem mailItem){
            // The auth code, mail ID, character ID, scenario ID and scenario file name must all be
            // non-empty. Title and sender name are optional.
            boolean ret = true;

            if(StringUtils.isEmpty(mailItem.getAuthCode()) || StringUtils.isEmpty(mailItem.getMailId()) || StringUtils.isEmpty(mailItem.getCharacterId()) ||
               StringUtils.isEmpty(mailItem.getScenarioId()) || StringUtils.isEmpty(mailItem.getAdvName())){
                SgpConfig.getInstance(AppPreferences.getInstance().getContext())
                        .logDebug("ScriptReader", "メールタグの情報に不備が有りました。");
                ret = false;
            }

            return ret;
        }

        // メール情報モデルの作成
        private MailItem buildMail(HashMap<String, String> parameterMap){
            // Fills a MailItem from the app's auth code, the tag's MAILID, TITLE and NAME, the
            // current scenario and its episode's character, and the current time in milliseconds.
            AppPreferences appPref = AppPreferences.getInstance();
            MailItem mailItem = new MailItem();

            String scenarioId = appPref.getDefaultString(PrefKeys.CURRENT_SCENARIO_ID);
            SgpAppBean appInfo = SgpAppBean.getInstance(appPref.getContext());

            mailItem.setAuthCode(appInfo.getAuthCode());

            if (parameterMap.containsKey("MAILID") && parameterMap.get("MAILID") != null) {
                mailItem.setMailId(parameterMap.get("MAILID"));
            }
            mailItem.setCharacterId(LoadDataManager.getInstance().findEpisode(scenarioId).getCharacterId());
            mailItem.setScenarioId(scenarioId);

            String fileName = appPref.getDefaultString(PrefKeys.KEY_SCENARIO_POSITION);
            // The scenario file name is the stored scenario position. When no position is stored,
            // the cache's start index is used.
            mailItem.setAdvName(StringUtils.isEmpty(fileName)? PrologueCache.getInstance().getStartIndex() : fileName);

            if (parameterMap.containsKey("TITLE") && parameterMap.get("TITLE") != null) {
                mailItem.setTitle(parameterMap.get("TITLE"));
            }

            mailItem.setReceiveTime(System.currentTimeMillis());

            if (parameterMap.containsKey("NAME") && parameterMap.get("NAME") != null) {
                mailItem.setSenderName(parameterMap.get("NAME"));
            }

            return mailItem;
        }

        // ポーズ
        private void startWait(HashMap<String, String> parameterMap, long time) {
            // Starts a pause only when TIME is present. A TIME that can't be parsed still creates
            // a timer of 0 frames. Unlike image and sound timings, the reader's skip mode does not
            // shorten this wait.
            if (parameterMap != null) {
                if (parameterMap.get("TIME") != null) {
                    int ptime = 0;
                    try {
                        ptime = Integer.parseInt(parameterMap.get("TIME"));
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                    // TIME is in frames and framesToMillis converts it. The timer starts at the
                    // renderer's current time.
                    waitTimer = new Tween();
                    waitTimer.setTiming(time, Tween.framesToMillis(ptime));
                    waitTimer.addDelay(1);
                }
            }

        }

        // ｸﾘｱ履歴処理
        private void clearInfo(HashMap<String, String> parameterMap) {
            // Records a cleared scenario. It adds one to CLEAR_COUNT in the default store only,
            // treating an empty count as 0, marks the current episode with read-end flag 1, and
            // clears the resume and illegal-transition flags. parameterMap is not read.
            int tmp = 0;
            AppPreferences appPref = AppPreferences.getInstance();
            if (StringUtils.isEmpty(appPref.getDefaultString(PrefKeys.CLEAR_COUNT))) {
                tmp = 0;
            } else {
                // A stored count that isn't a number makes parseInt throw.
                tmp = Integer.parseInt(appPref.getDefaultString(PrefKeys.CLEAR_COUNT));
            }

            AppPreferences.getInstance().putDefaultString(PrefKeys.CLEAR_COUNT, String.valueOf(tmp + 1));
            LoadDataManager.getInstance().findEpisode(AppPreferences.getInstance().getDefaultString(PrefKeys.CURRENT_SCENARIO_ID)).setReadendFlg(1);

            /**
             * 再開フラグをクリア
             */
            com.solrodex.smap.scenario.SkipSettings.getInstance().setResumeStoryFlag(false);
            AppPreferences.getInstance().setIllegalTransition(false);
        }

        // チャプター
        private int endLine = 0;
        /**
         * True from a SELECT tag until the END that closes the choice block. While it is set,
         * saves also write CHOICE_PENDING.
         */
        private boolean choiceMode = false;
        private void showChapter(HashMap<String, String> parameterMap) {
            // Handles CHAPTER. NO is read as a number, and a missing or invalid NO gives 0. When
            // the current episode is found, the resume flag is set and the chapter number, episode
            // title and character name are stored in the default store only.
            setAnimating(false);
            if (parameterMap != null) {
                int no = 0;
                if(parameterMap.get("NO") != null) {
                    try {
                        no = Integer.parseInt(parameterMap.get("NO"));
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                }
                AppPreferences appPref = AppPreferences.getInstance();
                Episode episode = LoadDataManager.getInstance().findEpisode(appPref.getDefaultString(PrefKeys.CURRENT_SCENARIO_ID));

                if (episode != null) {
                    com.solrodex.smap.scenario.SkipSettings.getInstance().setResumeStoryFlag(true);

                    appPref.putDefaultString(PrefKeys.KEY_CHAPTER_NO, String.valueOf(no));
                    appPref.putDefaultString(PrefKeys.EPISODE_TITLE, episode.getTitle());
                    appPref.putDefaultString("NOW_ADV_CHARACTER", episode.getCharacterName());
                }
            }
        }

        private void endChapter(HashMap<String, String> parameterMap) {
            // Handles CHAPTER_END. It marks the display as animating, may open the mail
            // notification, saves the line index, stops all BGM and empties the text log in both
            // stores and on the display.
            AppPreferences appPref = AppPreferences.getInstance();
            setAnimating(true);

            // The notification runs only while the mail acquisition screen flag is set. Otherwise
            // this call does nothing.
            openMailNotification();

            // The saved index is the index of the CHAPTER_END line itself. It is skipped inside a
            // pushed script, where the main position is saved by advance instead.
            if (pendingLines == null) {
                appPref.putDefaultString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex));
                appPref.putAutosaveString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex));
                if (choiceMode) {
                    appPref.putDefaultString(PrefKeys.CHOICE_PENDING, "true");
                    appPref.putAutosaveString(PrefKeys.CHOICE_PENDING, "true");
                }
            }

            // [BGM終了]
            BgmManager.getInstance().stopAll();
            appPref.putDefaultString(PrefKeys.TEXT_LOG, "");
            appPref.putAutosaveString(PrefKeys.TEXT_LOG, "");
            setLogText("");
        }

        // 選択肢生成処理
        public LinkedHashMap<String, Integer> choices = new LinkedHashMap<String, Integer>();
        private boolean selectMode = false;
        private boolean iconShown = false;

        /**
         * Scans forward from the SELECT line and collects every SELECT in the block with its
         * target line. It drops choices whose COND fails, and records endLine as the line after
         * the last END. The scan stops at the first other tag that follows an END.
         */
        private void selectChoices(HashMap<String, String> parameterMap) {
            choices = new LinkedHashMap<String, Integer>();
            selectMode = true;
            choiceMode= true;
            // Inside a script pushed by SCRIPT, its own lines are read.
            String[] lines = currentLines();
            if (parameterMap != null) {
                String checksel = "";
                boolean end = false;
                // The scan starts at the current line, so the SELECT that triggered the call is
                // the first choice collected.
                for (int lineNo = lineIndex; lineNo < lines.length; lineNo++) {
                    // Each scanned line is written back in comment-stripped form, which changes
                    // the shared line array.
                    lines[lineNo] = stripComments(lines[lineNo]);
                    Pattern tagStart = Pattern.compile("<([^\"'<> ]*)");
                    Matcher tag = tagStart.matcher(lines[lineNo]);

                    String tagName = "";
                    if (tag.find()) {
                        tagName = tag.group(1);
                        if ("SELECT".equals(tagName)) {
                            checksel = "";
                            String condIF = "";
                            Pattern text = Pattern.compile(" TEXT=\"(.*?)\"");
                            Matcher textValue = text.matcher(lines[lineNo]);
                            if (textValue.find()) {
                                // Each <BR> becomes the two characters backslash and n, not a
                                // newline, in both the map key and checksel.
                                choices.put(textValue.group(1).replaceAll("<BR>", "\\\\n"), lineNo + 1);
                                checksel = textValue.group(1).replaceAll("<BR>", "\\\\n");
                            }
                            Pattern ifVal = Pattern.compile(" COND=\"(.*?)\"");
                            Matcher ifValue = ifVal.matcher(lines[lineNo]);
                            // A failing COND removes the choice by its text. The same text is kept
                            // in checksel, so the removal matches the entry just added.
                            if (ifValue.find()) {
                                condIF = ifValue.group(1);
                                if (!evaluateCondition(condIF, findOperator(condIF))) {
                                    choices.remove(checksel);
                                }
                            }
                            end = false;
                        } else {
                            checksel = "";
                        }
                        // An END only records the possible end. A following SELECT clears end
                        // again, so blocks like SELECT…END SELECT…END are read as one choice set.
                        if ("END".equals(tagName)) {
                            endLine = lineNo + 1;
                            end = true;
                        } else if (end) {
                            // The first other tag after an END ends the scan. The choice is saved
                            // as pending, with endLine as the index to resume at.
                            AppPreferences.getInstance().putDefaultString(PrefKeys.CHOICE_PENDING, "true");
                            AppPreferences.getInstance().putAutosaveString(PrefKeys.CHOICE_PENDING, "true");
                            AppPreferences.getInstance().putDefaultString(PrefKeys.CHOICE_INDEX, String.valueOf(endLine));
                            AppPreferences.getInstance().putAutosaveString(PrefKeys.CHOICE_INDEX, String.valueOf(endLine));
                            break;
                        }
                    }
                }
            }
        }

        // IFタグの処理
        private void ifCondition(HashMap<String, String> parameterMap) {
            // Inside a script pushed by SCRIPT, its own lines are read.
            String[] lines = currentLines();
            // Handles IF. It finds the first END after the IF line and, if the condition fails,
            // sets lineIndex to that END. The increment in advance then makes reading go on after
            // the END, so the END itself does not run. Nested IF blocks are not paired, and the
            // first END found is used.
            if (parameterMap != null && parameterMap.get("COND") != null) {
                String cond = parameterMap.get("COND");
                // With no END ahead, the target is the next line. A false condition then skips
                // exactly one line.
                int currentLineNo = lineIndex+1;
                for (int lineNo = lineIndex + 1; lineNo < lines.length; lineNo++) {
                    lines[lineNo] = stripComments(lines[lineNo]);
                    Pattern tagStart = Pattern.compile("<[ ]*([^\"'<> ]*)");
                    Matcher tag = tagStart.matcher(lines[lineNo]);
                    if (tag.find()) {

                        String tagName = tag.group(1);
                        if ("END".equals(tagName)) {
                            currentLineNo = lineNo;
                            break;
                        }
                    }
                }
                // A COND with no recognised operator gives mode 0, so nothing is skipped and the
                // body runs.
                int mode = findOperator(cond);
                if (mode != 0) {
                    if (!evaluateCondition(cond, mode)) {
                        lineIndex = currentLineNo;
                    }
                }
            }
        }

        // 指定ラベルへ遷移
        private void jumpToLabel(HashMap<String, String> parameterMap) {
            // Inside a script pushed by SCRIPT, its own lines are read.
            String[] lines = currentLines();
            // Handles JUMP. It searches forward from the line after the JUMP for the first LABEL
            // tag whose LABEL attribute equals the target, and sets lineIndex to that line. The
            // LABEL line does nothing, and reading goes on after it. Labels above the JUMP are not
            // found, and a missing label leaves reading to continue normally.
            if (parameterMap != null && parameterMap.get("LABEL") != null) {
                String cond = parameterMap.get("LABEL");
                label: for (int lineNo = lineIndex + 1; true; lineNo++) {
                    if(lines.length == lineNo){
                        break;
                    }
                    if(lineNo == lines.length || lineNo > lines.length){
                        break;
                    }
                    lines[lineNo] = stripComments(lines[lineNo]);
                    Pattern tagStart = Pattern.compile("<[ ]*([^\"'<> ]*)");
                    Matcher tag = tagStart.matcher(lines[lineNo]);
                    if (tag.find()) {

                        String tagName = tag.group(1);
                        if ("LABEL".equals(tagName)) {
                            // The attribute value ends at the first whitespace or ">", with an
                            // optional quote before it. A label containing a space therefore
                            // matches only its first word.
                            Pattern attrPat = Pattern.compile("([^\\s]*)=\"?(.*?)\"?[\\s>]");
                            Matcher attrMatch = attrPat.matcher(lines[lineNo]);
                            while (attrMatch.find()) {
                                if ((attrMatch.group(1)).equals("LABEL")) {
                                    if(cond.equals(attrMatch.group(2))){
                                        lineIndex = lineNo;
                                        break label;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // アニメーション中判定のセット
        private void setAnimating(boolean anim) {
            animating = anim;
        }

        // 式の評価処理
        private void evaluateExpression(HashMap<String, String> parameterMap) {
            // Handles EXP assignments such as "score=score+10". The target is the name before "=".
            // Operands are literal numbers or stored variable names, and a missing or invalid
            // value counts as 0. The result is stored as text with putExpParam.
            AppPreferences appPref = AppPreferences.getInstance();
            if (parameterMap != null && parameterMap.get("EXP") != null) {
                String exp = parameterMap.get("EXP");
                exp = exp.replaceAll(" ", "");
                String[] sides = {};
                int mode = 0;
                // The operator is the first of +, -, * and / found, in that order, anywhere after
                // position 0 of the whole expression. So "a=b-c*d" is treated as a subtraction.
                if (exp.indexOf("+") > 0) {
                    mode = 1;
                } else if (exp.indexOf("-") > 0) {
                    mode = 2;
                } else if (exp.indexOf("*") > 0) {
                    mode = 3;
                } else if (exp.indexOf("/") > 0) {
                    mode = 4;
                }
                // The expression is split on "=". Text without an "=" has one side and stores
                // nothing.
                sides = exp.split("=");
                int qint = 0;
                int refint = 0;
                if (sides.length >= 2) {
                    String queryname = sides[0];
                    String valStr = null;
                    String[] parts = new String[2];
                    switch (mode) {
                        case 0:
                            break;
                        case 1:
                            parts = sides[1].split("\\+");
                            break;
                        case 2:
                            parts = sides[1].split("-");
                            break;
                        case 3:
                            parts = sides[1].split("\\*");
                            break;
                        case 4:
                            parts = sides[1].split("/");
                            break;
                    }
                    try {
                        // For arithmetic this value is replaced below by the first operand. The
                        // target's old value counts only when it is named on the right, as in
                        // score=score+10.
                        qint = Integer.parseInt((appPref.getExpParam(queryname)));
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                    if (mode > 0) {

                        try {
                            // Only the first two operands are used. For example, "a=1+2+3" splits
                            // into 1, 2 and 3 and stores 3.
                            qint = Integer.parseInt(parts[0]);
                        } catch (Exception e) {
                            try {
                                qint = Integer.parseInt((appPref.getExpParam(parts[0])));
                            } catch (NumberFormatException e2) {
                                qint = 0;
                            }
                        }
                        // A second operand that is neither a number nor a stored number leaves
                        // refint at 0. For example, a+unknown then stores a unchanged, and
                        // a*unknown stores 0.
                        try {
                            refint = Integer.parseInt(parts[1]);
                        } catch (Exception e) {
                            try {
                                refint = Integer.parseInt((appPref.getExpParam(parts[1])));
                            } catch (NumberFormatException e2) {
                                /*NOP*/
                            }
                        }
                    } else {
                        // A plain assignment keeps a number as is. Otherwise it copies the named
                        // variable's stored value, or the literal text when that variable is
                        // empty. For example, "name=hero" stores hero's value if it has one, and
                        // otherwise "hero".
                        try {
                            refint = Integer.parseInt((sides[1]));
                            valStr = String.valueOf(refint);
                        } catch (Exception e) {
                            if (StringUtils.isEmpty(appPref.getExpParam(sides[1]))) {
                                valStr = sides[1];
                            } else {
                                valStr = appPref.getExpParam(sides[1]);
                            }
                        }
                    }

                    // The variable name is recorded against the current scenario through
                    // BookmarkTagHelper before the store. This also happens for a division by
                    // zero, which stores nothing.
                    BookmarkTagHelper.addTagToItem(AppPreferences.getInstance().getDefaultString(PrefKeys.CURRENT_SCENARIO_ID), queryname);
                    switch (mode) {
                        case 0:
                            appPref.putExpParam(queryname, valStr);
                            break;
                        case 1:
                            appPref.putExpParam(queryname, String.valueOf(qint + refint));
                            break;
                        case 2:
                            appPref.putExpParam(queryname, String.valueOf(qint - refint));
                            break;
                        case 3:
                            appPref.putExpParam(queryname,String.valueOf(qint * refint));
                            break;
                        case 4:
                            // Integer division truncates toward zero. For example, 7/2 stores 3
                            // and -7/2 stores -3. A division by zero leaves the variable as it is.
                            if (refint != 0) appPref.putExpParam(queryname, String.valueOf(qint / refint));
                            break;
                    }
                }
            }
        }

        // スクリプトのセット
        private void setScript(HashMap<String, String> parameterMap) {
            // Handles SCRIPT. It switches the stored scenario position to SRC and pushes that
            // script's lines, remembering the main position in returnScript and returnLine.
            if (parameterMap != null) {
                String newScript = parameterMap.get("SRC");
                if (newScript != null) {
                    PrologueCache cache = PrologueCache.getInstance();
                    returnScript = AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_SCENARIO_POSITION);
                    AppPreferences.getInstance().putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, newScript);
                    AppPreferences.getInstance().putAutosaveString(PrefKeys.KEY_SCENARIO_POSITION, newScript);
                    // The pushed text is read with getFileText, and no name keywords are replaced
                    // in these lines.
                    String tmp = cache.getFileText(newScript);
                    if (tmp != null) {
                        pendingLines = tmp.split("\n");
                        // The current position is kept so advance can go back to returnLine + 1
                        // once every pending line has run. The pending lines are read with the
                        // same index, so it is set to -1: the lineIndex++ in advance brings the
                        // next read to line 0 of the pushed script.
                        returnLine = lineIndex;
                        lineIndex = -1;
                    }
                }
            }
        }

        // スクリプトダウンロード
        private void downloadScript(HashMap<String, String> parameterMap) {
            // Handles DLSCRIPT. The main lines are replaced through loadSecondaryScript, with name
            // keywords replaced. The index becomes -1 so the next line read is 0, and the choice
            // end line is reset.
            if (parameterMap != null) {
                String newScript = parameterMap.get("SRC");
                AppPreferences.getInstance().putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, newScript);
                AppPreferences.getInstance().putAutosaveString(PrefKeys.KEY_SCENARIO_POSITION, newScript);
                ScriptReader.getInstance().loadSecondaryScript(newScript);
                ScriptReader.getInstance().setLineIndex(-1);
                setEndLine(0);
            }
        }

        // 背景色指定
        private void setBgColor(HashMap<String, String> parameterMap) {

            // Handles BGCOLOR. It parses SRC as hex RGB into colorValue, using opaque black when
            // it can't be parsed, and stores the colour as a decimal int string. For example,
            // "FF0000" becomes 0xffff0000 and is stored as "-65536".
            AppPreferences appPref = AppPreferences.getInstance();
            colorSet = true;
            if (parameterMap != null && parameterMap.get("SRC") != null) {
                String newcolor = parameterMap.get("SRC");
                try {
                    int rgb = Integer.parseInt(newcolor, 16);
                    int r = (rgb & 0xff0000) >> 16;
                    int g = (rgb & 0xff00) >> 8;
                    int b = rgb & 0xff;
                    colorValue = android.graphics.Color.rgb(r, g, b);

                } catch (NumberFormatException e) {
                    colorValue = 0xff000000;
                }
                appPref.putDefaultString(PrefKeys.WINDOW_COLOR, String.valueOf(colorValue));
                appPref.putAutosaveString(PrefKeys.WINDOW_COLOR, String.valueOf(colorValue));
            }
        }

        // ============================
        // アクセサ/ミューテタ
        // ============================

        /**
         * ベース画像の取得
         */
        public Bitmap getBackground() {
            return background;
        }

        /**
         * テキストの折り返しを行う<br>
         * 表示幅を超える単語の前で改行をいれる
         */
        public String wrapText(String text) {
            // Breaks each source line at spaces so that it fits the display width. Every output
            // line ends with a newline and keeps its trailing space. Text with no spaces, such as
            // Japanese, is one word and is never broken here.
            String tmp = "";
            // The limit is the display width minus 26, and the test below adds another 26. With a
            // width of 480, a line fits while its measured width is at most 428.
            int width = AppPreferences.getInstance().getDisplayWidth() - 16 - 10;
            Paint paint = new Paint();
            paint.setTypeface(Typeface.SERIF);
            paint.setAntiAlias(true);
            // The text size follows the renderer's default size, scaled by the screen width
            // relative to 480.
            paint.setTextSize(CanvasRenderer.DEFAULT_TEXT_SIZE * (PrefKeys.width / 480.0f));
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] words = lines[i].split(" ");
                String line = "";
                for (int j = 0; j < words.length; j++) {
                    String tryline = line + words[j] + " ";
                    // When the next word does not fit, the current line is written and the word
                    // starts a new one. A first word that is too wide writes an empty line before
                    // it.
                    if (26 + paint.measureText(tryline) > width) {
                        tmp += line + "\n";
                        line = words[j] + " ";
                        String lastWord = words[j] + " ";
                        // A last word that did not fit is written on its own line, so it is not
                        // lost.
                        if (j == words.length - 1) {
                            tmp += lastWord + "\n";
                        }
                    } else if (j == words.length - 1) {
                        tmp += tryline + "\n";
                    } else {
                        line = tryline;
                    }
                }
            }
            return tmp;
        }

        /**
         * 選択肢終了行のセット
         */
        public void setEndLine(int number) {
            endLine = number;
        }

        /**
         * コマンドの実行<br>
         * 再生するコマンドを実行する
         */
        public void executeCommand(CanvasRenderer renderer, String text) {
            // Runs one line. The first tag name chooses the handler, and any line whose tag is not
            // listed, or that has no tag, is treated as text. stopped is cleared first, and each
            // handler then sets it as needed.
            stopped = false;
            AppPreferences appPref = AppPreferences.getInstance();

            String command = new String("");

            // A line with no "<" leaves command empty and goes to the text branch. For
            // "Hello<KEYWAIT …>" the command is KEYWAIT, because the first tag in the line
            // decides.
            Pattern commandPat = Pattern.compile("<[ ]*([^\"'<> ]*)");
            // This pattern ends a value at the first whitespace or ">", so an unquoted or spaced
            // value is cut at its first space. For example, NAME="A B" gives "A".
            Pattern attrPat = Pattern.compile("([^\\s]*)=\"?(.*?)\"?[\\s>]");
            // WINDOW uses this stricter pattern, which needs the quotes and keeps the spaces
            // inside them, so a speaker name like "A B" stays whole.
            Pattern windowPattern = Pattern.compile("([^\\s]*)=\"(.*?)\"[\\s>]");
            Pattern ifPat = Pattern.compile(" COND=\"(.*?)\"");
            Pattern expPat = Pattern.compile(" EXP=\"(.*?)\"");
            Pattern mailIdPat = Pattern.compile(" MAILID=\"(.*?)\"");
            Pattern namePat = Pattern.compile(" NAME=\"(.*?)\"");
            Pattern titlePat = Pattern.compile(" TITLE=\"(.*?)\"");

            Matcher match = commandPat.matcher(text);
            if (match.find()) {
                command = match.group(1);
            }

            // Every attribute on the line goes into one map, and a later duplicate name replaces
            // an earlier one. Names are case-sensitive, so "X" and "x" are different keys.
            HashMap<String, String> parameterMap = new HashMap<String, String>();
            Matcher attrMatch = attrPat.matcher(text);
            if ("WINDOW".equalsIgnoreCase(command)) {
                attrMatch = windowPattern.matcher(text);
            }
            while (attrMatch.find()) {
                parameterMap.put(attrMatch.group(1).toString(), attrMatch.group(2).toString());
            }

            // Colour cells from an earlier FONT block are cleared before any command. The text
            // branch sets them again when the new block starts with FONT.
            if (renderer.getCharColors() != null && !renderer.getCharColors().isEmpty()) {
                renderer.setCharColors(null);
            }

            if ("KEYWAIT".equalsIgnoreCase(command)) {
                // The line is split only on the first call, and later calls keep using the stored
                // pieces and charIndex.
                if (keywordParts == null) {
                    keywordParts = text.split("<KEYWAIT(.+?)>");
                    setCharIndex(0);
                }
                applyKeywordText(renderer, appPref, parameterMap);
                // After the last piece, the KEYWAIT state is cleared, so advance moves on. For
                // example, two pieces take two calls: the first leaves charIndex at 1, and the
                // second reaches 2 and clears everything.
                if ((keywordParts.length) == charIndex) {
                    keywordParts = null;
                    currentText = "";
                    charIndex = 0;
                }

            } else if ("CHAPTER".equalsIgnoreCase(command)) {
                showChapter(parameterMap);

            } else if ("CHAPTER_END".equalsIgnoreCase(command)) {
                // A 30-frame wait starts before the chapter end work runs.
                waitTimer = new Tween();
                waitTimer.setTiming(renderer.getTime(), Tween.framesToMillis(30));
                waitTimer.addDelay(1);
                endChapter(parameterMap);

                // Every occupied slot in this display's sound array is released, but the array
                // keeps the released players.
                if(soundChannels != null) {
                    for(int i = 0; i < soundChannels.length; i++) {
                        if(soundChannels[i] != null) {
                            soundChannels[i].release();
                        }
                    }
                }
            } else  if ("IMG".equalsIgnoreCase(command)) {
                showImage(parameterMap, renderer, false);

            } else  if ("BGCOLOR".equalsIgnoreCase(command)) {
                setBgColor(parameterMap);

            } else if ("SCROLL".equalsIgnoreCase(command)) {
                applyPosition(renderer, parameterMap);

            } else if ("WINDOW".equalsIgnoreCase(command)) {
                // WINDOW resets the name box. The saved line index is the next line, so the WINDOW
                // tag is not counted again.
                setNameBox(parameterMap, false);
                if (pendingLines == null) {
                    appPref.putDefaultString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex + 1));
                    appPref.putAutosaveString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex + 1));
                    if (choiceMode) {
                        appPref.putDefaultString(PrefKeys.CHOICE_PENDING, "true");
                        appPref.putAutosaveString(PrefKeys.CHOICE_PENDING, "true");
                    }
                }

            } else if ("SCREEN".equalsIgnoreCase(command)) {
                // The screen effect is timed from the renderer's current time.
                applyScreen(parameterMap, renderer.getTime());

            } else if ("WAIT".equalsIgnoreCase(command)) {
                // stopped is set false again after the pause starts.
                startWait(parameterMap, renderer.getTime());
                stopped = false;

            } else if ("SCRIPT".equalsIgnoreCase(command)) {
                setScript(parameterMap);

            } else if ("SELECT".equalsIgnoreCase(command)) {
                // The saved index is the SELECT line itself, so the choice block can be scanned
                // again. The choiceMode test runs before selectChoices sets it, so it reflects a
                // block that was already open.
                if (pendingLines == null) {
                    appPref.putDefaultString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex));
                    appPref.putAutosaveString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex));
                    if (choiceMode) {
                        appPref.putDefaultString(PrefKeys.CHOICE_PENDING, "true");
                        appPref.putAutosaveString(PrefKeys.CHOICE_PENDING, "true");
                    }
                }
                selectChoices(parameterMap);
                stopped = false;

            } else if ("VIBRATE".equalsIgnoreCase(command)) {
                // Vibration happens only in auto mode and only when TIME is given. TIME is in
                // seconds, for example "2" gives 2000 ms, and a TIME that can't be parsed gives
                // 120 ms.
                if(SkipSettings.getInstance().getAutoMode() == SkipSettings.AutoMode.On
                        && parameterMap.get("TIME") != null) {
                    long time_ = 120;
                    try {
                        time_ = Integer.parseInt(parameterMap.get("TIME")) * 1000;
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                    appPref.vibrate(time_);
                }

            } else if ("MAIL".equalsIgnoreCase(command)) {
                // MAIL and CLEARINFO run only after "isCommonPrologue" has been set to "true".
                if(appPref.getDefaultString("isCommonPrologue").equals("true")){
                    // MAILID, TITLE and NAME are read again with patterns that take everything up
                    // to the closing quote. This replaces values that the general pattern cut at a
                    // space.
                    Matcher mailIdValue = mailIdPat.matcher(text);
                    if (mailIdValue.find()) {
                        parameterMap.put("MAILID", mailIdValue.group(1).toString());
                    }

                    Matcher titleValue = titlePat.matcher(text);
                    if (titleValue.find()) {
                        parameterMap.put("TITLE", titleValue.group(1).toString());
                    }

                    Matcher nameValue = namePat.matcher(text);
                    if (nameValue.find()) {
                        parameterMap.put("NAME", nameValue.group(1).toString());
                    }
                    registerMail(parameterMap);

                    stopped = false;
                }
            } else if ("EXP".equalsIgnoreCase(command)) {
                // EXP and IF use their own one-entry maps. Their value is read up to the closing
                // quote, so spaces and "<" or ">" in an expression or condition stay intact.
                HashMap<String, String> tmpmap = new HashMap<String, String>();
                Matcher expVal = expPat.matcher(text);
                if (expVal.find()) {
                    tmpmap.put("EXP", expVal.group(1).toString());
                }
                evaluateExpression(tmpmap);

            } else if ("IF".equalsIgnoreCase(command)) {
                HashMap<String, String> tmpmap = new HashMap<String, String>();
                Matcher ifVal = ifPat.matcher(text);
                if (ifVal.find()) {
                    tmpmap.put("COND", ifVal.group(1).toString());
                }
                ifCondition(tmpmap);

            } else if ("JUMP".equalsIgnoreCase(command)) {
                // JUMP uses the general attribute map, so its LABEL value ends at the first space.
                jumpToLabel(parameterMap);

            } else if ("CLEARINFO".equalsIgnoreCase(command)) {
                if(appPref.getDefaultString("isCommonPrologue").equals("true")){
                    clearInfo(parameterMap);
                }

            } else if ("END".equalsIgnoreCase(command)){
                if (choiceMode) {
                    // This closes a choice block. If reading has already moved past the recorded
                    // end, that point becomes the new endLine. Otherwise lineIndex jumps to
                    // endLine, which skips the rest of the choice branches. For example, with
                    // endLine 40 and lineIndex 25, lineIndex becomes 39 and reading goes on from
                    // 40 after the increment.
                    if (lineIndex > endLine) {
                        endLine = lineIndex;
                    } else {
                        lineIndex = endLine - 1;
                    }
                    choiceMode = false;
                    if (pendingLines == null) {
                        appPref.putDefaultString(PrefKeys.CHOICE_PENDING, "false");
                        appPref.putAutosaveString(PrefKeys.CHOICE_PENDING, "false");
                    }
                }
            } else if ("DLSCRIPT".equalsIgnoreCase(command)){
                // downloadScript has already set lineIndex to -1, so while the mail acquisition
                // screen is set, the stored index is 0, the first line of the new script.
                downloadScript(parameterMap);
                if(PrologueSettings.getInstance().isMailAcquisitionScreen()) {
                    appPref.putDefaultString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex + 1));
                    appPref.putAutosaveString(PrefKeys.LINE_INDEX, String.valueOf(lineIndex + 1));
                }
            } else if ("SOUND".equalsIgnoreCase(command)){
                // A sound started by a script line is never a reload, so its channel state is
                // saved.
                playSound(parameterMap, renderer, false);

            }  else if ("LABEL".equalsIgnoreCase(command)){
                    // LABEL only marks a target for JUMP and does nothing when reached.
                    stopped = false;
            } else {
                // Any tag not named above is treated as text. Plain lines are gathered from the
                // current line forward until a later line holds a tag other than FONT. lineIndex
                // is left on the last text line so that advance moves on to the tag next. The
                // lines are those of a script pushed by SCRIPT while it is being read.
                setSkipMode(true);
                setLineWrap(false);
                String tmp = "";
                Paint paint = new Paint();
                paint.setTextSize(19);
                String[] source = currentLines();
                // The loop may run one step past the last line, so the end check inside can place
                // lineIndex on the last line.
                for (int lineNo = lineIndex; lineNo <= source.length; lineNo++) {

                    // At the end of the script lineIndex becomes the last line. The increment in
                    // advance then moves it to the end, which triggers the prologue handling (or
                    // the return from a pushed script) on the next call.
                    if(source.length <= lineNo) {
                        lineIndex = lineNo - 1;
                        break;
                    }

                    source[lineNo] = stripComments(source[lineNo]);
                    Pattern tagStart = Pattern.compile("<[ ]*([^\"'<> ]*)");
                    Matcher tag = tagStart.matcher(source[lineNo]);
                    if (tag.find()) {
                        String tagName = tag.group(1);
                        if (lineNo > lineIndex && !tagName.equals("FONT")) {
                            lineIndex = lineNo-1;
                            break;
                        }
                    }

                    // Empty lines add nothing. Every other line adds its text followed by a
                    // newline.
                    if (source[lineNo].length() > 0) {
                        String text_ = source[lineNo];
                        if (text_ != null && text_.length() > 0) {
                            String tmpText = text_;
                            String lineTmp = "";
                            int mapKey = 0;
                            for (int i = 0; i < tmpText.length(); i++) {
                                String thisStr = tmpText.substring(i, i + 1);
                                if ("\n".equals(thisStr)) {
                                    tmp += lineTmp + "\n";
                                    lineTmp = "";
                                    mapKey = 0;
                                } else if(mapKey == 17 && fastText) {
                                    tmp += lineTmp + "\n";
                                    lineTmp = thisStr;
                                    mapKey = 0;
                                } else {
                                    lineTmp += thisStr;
                                    mapKey++;
                                }
                            }
                            if (lineTmp != "") {
                                tmp += lineTmp + "\n";
                            }
                        }
                    }
                }

                // Colour cells are built only when the block's first tag is exactly "FONT"; this
                // test is case-sensitive. Each "<FONT" starts a new segment whose colour applies
                // until the next one. Text before the first FONT on a line is white.
                if("FONT".equals(command)){
                    String temp = tmp.replaceAll("<FONT", "<SUBSTRING><FONT");
                    // The marker before a leading FONT is removed, so the split below does not
                    // give an empty first segment.
                    if(temp.startsWith("<SUBSTRING>")){
                        temp = temp.replaceFirst("<SUBSTRING>", "");
                    }
                    String[] lines = temp.split("\n");
                    List<List<CharCell>> lineList = new ArrayList<List<CharCell>>();
                    for (int lineNo = 0; lineNo < lines.length; lineNo++) {
                        String splitTxt = lines[lineNo];
                        String[] substring = splitTxt.split("<SUBSTRING>");
                        List<CharCell> charCellList = new ArrayList<CharCell>();
                        for(int subNo = 0; subNo < substring.length; subNo++){
                            int mapColor = 0xffffffff;
                            if(substring[subNo].contains("<FONT")){
                                // The colour is the value of the first attribute in the segment,
                                // whatever its name. For example, <FONT COLOR="ff0000"> gives red,
                                // and an invalid value gives white.
                                Matcher fontValue = attrPat.matcher(substring[subNo]);
                                if (fontValue.find()) {
                                    mapColor = parseColor(fontValue.group(2).toString(), 0xffffffff);
                                }
                            }

                            // FONT start tags and newlines are removed, so each remaining
                            // character becomes one cell.
                            String TxT = substring[subNo].replaceAll("<FONT.*?>", "").replaceAll("\n", "");
                            for(int charNo = 0; charNo < TxT.length(); charNo++){
                                CharCell tmp_ = new CharCell();
                                tmp_.setColor(mapColor);
                                tmp_.setChar(String.valueOf(TxT.charAt(charNo)));
                                // The last cell of each line is flagged.
                                if(subNo == substring.length -1 &&charNo == TxT.length() -1){
                                    tmp_.setLastChar(true);
                                }
                                charCellList.add(tmp_);
                            }
                        }
                        lineList.add(charCellList);
                    }
                    // The cells are grouped by line, matching the newline-separated text set
                    // below.
                    renderer.setCharColors(lineList);
                }

                this.text = tmp;
                waiting = false;

                appPref.putDefaultString(PrefKeys.TEXT_SHOWN, "true");
                appPref.putAutosaveString(PrefKeys.TEXT_SHOWN, "true");
                String disp = "";

                if (windowVisible) {
                    // Unlike KEYWAIT, the speaker header is added whenever the window has a name,
                    // not only on the first line.
                    if (hasName) {
                        disp += "[" + speakerName + "]\n";
                    }

                    // Only the first text block after a WINDOW tag is logged, because both flags
                    // are cleared here. The log and display text go to the default store only, and
                    // the logged text is wrapped by wrapText.
                    if (needsRedraw || firstLine) {
                        needsRedraw = false;
                        firstLine = false;
                        logText += disp + wrapText(tmp) + "\n\n\n";
                        appPref.putDefaultString(PrefKeys.TEXT_LOG, logText);
                        appPref.putDefaultString(PrefKeys.KEY_ADV_TEXT, this.text);
                    }
                }
            }
        }

        /**
         * スクリーン操作<br>
         * @param parameterMap 画面表示コマンドの内容
         */
        public void applyScreen(HashMap<String, String> parameterMap, long gameTicks) {
            // Handles SCREEN. It sets the effect code, hides or shows the screen by DIR, and reads
            // TIME and COLOR. The settings of a DIR=IN screen are kept in autosave.
            AppPreferences appPref = AppPreferences.getInstance();

            if (parameterMap != null) {
                if (parameterMap.get("EFFECT") != null) {
                    if (parameterMap.get("EFFECT").equals("FADE")) {
                        effectType = 3;
                    } else if (parameterMap.get("EFFECT").equals("WIPE_BLIND_UP")) {
                        effectType = 6;
                    } else if (parameterMap.get("EFFECT").equals("WIPE_BLIND_DOWN")) {
                        effectType = 7;
                    } else if (parameterMap.get("EFFECT").equals("LOVE_PLUS")) {
                        effectType = 4;
                    }
                }
                // DIR=IN hides the screen and changes the effect code to its IN form. DIR=OUT
                // shows the screen and keeps the code.
                if (parameterMap.get("DIR") != null) {
                    if (parameterMap.get("DIR").equals("IN")) {
                        setHidden(true);
                        switch (effectType) {
                            case 3:
                                effectType = 2;
                                break;
                            case 6:
                                effectType = 8;
                                break;
                            case 7:
                                effectType = 9;
                                break;
                        }
                    } else if (parameterMap.get("DIR").equals("OUT")) {
                        setHidden(false);
                    }
                }
                // A TIME that can't be parsed gives 30.
                if (parameterMap.get("TIME") != null) {
                    try {
                        transitionTime = Integer.parseInt(parameterMap.get("TIME"));
                    } catch (NumberFormatException e) {
                        transitionTime = 30;
                    }
                    setStopped(false);
                }
                // COLOR is hex RGB. For example, "ffffff" gives opaque white, and a value that
                // can't be parsed gives opaque black.
                if (parameterMap.get("COLOR") != null) {
                    try {
                        int rgb = Integer.parseInt(parameterMap.get("COLOR"), 16);
                        int r = (rgb & 0xff0000) >> 16;
                        int g = (rgb & 0xff00) >> 8;
                        int b = rgb & 0xff;
                        screenColor = android.graphics.Color.rgb(r, g, b);
                    } catch (NumberFormatException e) {
                        screenColor = 0xff000000;
                    }
                }
            }

            // Only a DIR=IN screen is kept in autosave, including absent attributes as null. Any
            // other SCREEN tag clears these values, and the time becomes "0".
            if("IN".equals(parameterMap.get("DIR"))) {
                appPref.putAutosaveValue("screen_effect", parameterMap.get("EFFECT"));
                appPref.putAutosaveValue("screen_dir", parameterMap.get("DIR"));
                appPref.putAutosaveValue("screen_time", parameterMap.get("TIME"));
                appPref.putAutosaveValue("screen_color", parameterMap.get("COLOR"));
            } else {
                appPref.putAutosaveValue("screen_effect", "");
                appPref.putAutosaveValue("screen_dir", "");
                appPref.putAutosaveValue("screen_time", "0");
                appPref.putAutosaveValue("screen_color", "");
            }

            // The display-level skip flag is cleared here. This is separate from the reader's skip
            // mode.
            setSkipMode(false);
        }

        /**
         * 画像表示タグの処理<br>
         * 指定されたコマンドから、画像の取得・表示を行う
         */
        public void showImage(HashMap<String, String> parameterMap, CanvasRenderer canvasRenderer, boolean reload) {
            // Handles IMG and restores layers on reload. LAYER 0 sets the background, and other
            // layers replace or animate an AlignedSprite. Unless reload is set, the layer's SRC,
            // flip and position are saved to both stores, and images named ev… or cv… mark
            // matching episode stills as read.
            stopped = true;
            AppPreferences appPref = AppPreferences.getInstance();
            Bitmap img = null;
            String imgname = new String();
            Point pos = new Point(0, 0);
            // The sprite list is created on first use, so reset and getSprites return it only
            // after an IMG tag has run.
            if (layerSprites == null) {
                layerSprites = new OrderedNodeList();
            }
            if (parameterMap != null) {
                SgpConfig sgpConfig = SgpConfig.getInstance(AppPreferences.getInstance().getContext());
                int layer_count = Integer.parseInt(sgpConfig.getResourceString("layer_count"));
                List<String> prefKeys = PrefKeys.layerImageKeys(layer_count);
                List<String> prefKeysFlip = PrefKeys.flipXKeys(layer_count);
                List<String> prefKeyX = PrefKeys.xKeys(layer_count);
                List<String> prefKeyY = PrefKeys.yKeys(layer_count);

                int layerNum = 0;
                if (parameterMap.get("LAYER") != null && !"0".equals(parameterMap.get("LAYER"))) {
                    // A LAYER beyond the configured count read above stays 0. A non-numeric LAYER
                    // throws here.
                    if (Integer.parseInt(parameterMap.get("LAYER")) < layer_count) {
                        layerNum = Integer.parseInt(parameterMap.get("LAYER"));
                    }
                }
                if (parameterMap.get("SRC") != null) {
                    imgname = parameterMap.get("SRC");
                }
                int effect = 0;
                // An effect is chosen only when SRC, TIME, DIR and EFFECT are all given. FADE with
                // DIR=IN gives 6, other FADE gives 1, and SCROLL_UP, SCROLL_DOWN, SCROLL_LEFT and
                // SCROLL_RIGHT give 2 to 5.
                if (parameterMap.get("SRC") != null && parameterMap.get("TIME") != null && parameterMap.get("DIR") != null && parameterMap.get("EFFECT") != null) {
                    if (parameterMap.get("EFFECT").equals("FADE") && "IN".equals(parameterMap.get("DIR"))) {
                        effect = 6;
                    } else if (parameterMap.get("EFFECT").equals("FADE")) {
                        effect = 1;
                    } else if (parameterMap.get("EFFECT").equals("SCROLL_UP")) {
                        effect = 2;
                    } else if (parameterMap.get("EFFECT").equals("SCROLL_DOWN")) {
                        effect = 3;
                    } else if (parameterMap.get("EFFECT").equals("SCROLL_LEFT")) {
                        effect = 4;
                    } else if (parameterMap.get("EFFECT").equals("SCROLL_RIGHT")) {
                        effect = 5;
                    }
                }
                // In skip mode, every effect except the fade-in (6) is dropped, so the image is
                // placed at once.
                if (ScriptReader.this.skipMode && effect != 6) {
                    effect = 0;
                }
                int time = 0;
                if (parameterMap.get("TIME") != null) {
                    try {
                        time = Integer.parseInt(parameterMap.get("TIME"));
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                }
                if (ScriptReader.this.skipMode) {
                    time = 0;
                }
                // Named X positions use the same width fractions as SCROLL, and they apply only
                // when SRC or PERSON is present.
                if (parameterMap.get("X") != null && (parameterMap.get("SRC") != null || parameterMap.get("PERSON") != null)) {
                    try {
                        if (parameterMap.get("X").equals("XLO")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width);
                        } else if (parameterMap.get("X").equals("XLE")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width / 2);
                        } else if (parameterMap.get("X").equals("XL")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width / 4);
                        } else if (parameterMap.get("X").equals("XCL")) {
                            pos.x = (int) Math.floor(0 - PrefKeys.width / 12);
                        } else if (parameterMap.get("X").equals("XC")) {
                            pos.x = 0;
                        } else if (parameterMap.get("X").equals("XCR")) {
                            pos.x = (int) Math.floor(PrefKeys.width / 12);
                        } else if (parameterMap.get("X").equals("XR")) {
                            pos.x = (int) Math.floor(PrefKeys.width / 4);
                        } else if (parameterMap.get("X").equals("XRE")) {
                            pos.x = (int) Math.floor(PrefKeys.width / 2);
                        } else if (parameterMap.get("X").equals("XRO")) {
                            pos.x = (int) Math.floor(PrefKeys.width);
                        }
                    } catch (NumberFormatException e) {
                        pos.x = 0;
                    }
                }
                // On reload, X and Y are the pixel numbers saved earlier, for example "-120". A
                // name such as "XL" fails to parse here and gives 0.
                if (parameterMap.get("X") != null && reload == true) {
                    try {
                        pos.x = Integer.parseInt(parameterMap.get("X"));
                    } catch (NumberFormatException e) {
                        pos.x = 0;
                    }
                }
                if (parameterMap.get("Y") != null) {
                    try {
                        if (parameterMap.get("Y").equals("YC")) {
                            pos.y = 0;
                        } else if (parameterMap.get("Y").equals("YCU")) {
                            pos.y = (int) Math.floor(PrefKeys.height / 2);
                        } else if (parameterMap.get("Y").equals("YU")) {
                            pos.y = (int) Math.floor(PrefKeys.height);
                        }
                    } catch (NumberFormatException e) {
                        pos.y = 0;
                    }
                }
                if (parameterMap.get("Y") != null && reload == true) {
                    try {
                        pos.y = Integer.parseInt(parameterMap.get("Y"));
                    } catch (NumberFormatException e) {
                        pos.y = 0;
                    }
                }
                // The background always sits at x 0, while its y is kept.
                if(layerNum == 0) {
                    pos.x = 0;
                }
                ArrayList mapKey;
                AlignedSprite srcSprite;
                boolean flipX = false;
                int offsetX = 0;
                int offsetY = 0;

                if (imgname != null && "ON".equals(parameterMap.get("FLIP_X"))) {
                    flipX = true;
                }

                // loadCenteredImage returns the bitmap first. For sprite layers it also returns x
                // and y offsets at indexes 1 and 2, which are applied when the image is placed
                // directly.
                if (imgname != null && imgname.length() > 0) {
                    if (layerNum == 0) {
                        mapKey = PrologueImageLoader.getInstance().loadCenteredImage(imgname, flipX, true);
                        img = (Bitmap)mapKey.get(0);
                    } else {
                        mapKey = PrologueImageLoader.getInstance().loadCenteredImage(imgname, flipX, false);
                        img = (Bitmap)mapKey.get(0);
                        offsetX = (int)mapKey.get(1);
                        offsetY = (int)mapKey.get(2);
                    }
                }
                // FLIP_X is saved as given, or null when absent, before the layer branches below
                // reset the other keys.
                if(!reload){
                    appPref.putDefaultString(prefKeysFlip.get(layerNum), parameterMap.get("FLIP_X"));
                    appPref.putAutosaveString(prefKeysFlip.get(layerNum), parameterMap.get("FLIP_X"));
                }

                // On layer 0 the background is replaced by the new image, or set to null when
                // there is no SRC.
                if (layerNum < 0 || layerNum == 0) {
                    if (layerNum == 0) {
                        background = img;
                        imageLoaded = false;
                    }
                } else {
                    srcSprite = (AlignedSprite) layerSprites.findByOrder(layerNum);
                    boolean timed = false;
                    // With no image and no effect, the layer's sprite is removed and released. Its
                    // saved image and position are cleared, and the method returns early, so SRC
                    // is not saved and the still check below is skipped.
                    if (img == null) {
                        if (effect <= 0) {
                            if (srcSprite != null) {
                                NodeLinks.unlink(srcSprite);
                                srcSprite.release();
                                System.gc();
                            }
                            if(!reload){
                                appPref.putDefaultString(prefKeys.get(layerNum), "");
                                appPref.putDefaultString(prefKeyX.get(layerNum), "0");
                                appPref.putDefaultString(prefKeyY.get(layerNum), "0");
                                appPref.putDefaultString(prefKeysFlip.get(layerNum), "");
                                appPref.putAutosaveString(prefKeys.get(layerNum), "");
                                appPref.putAutosaveString(prefKeyX.get(layerNum), "0");
                                appPref.putAutosaveString(prefKeyY.get(layerNum), "0");
                            }
                            return;
                        }
                    } else {
                        // A new image replaces the existing sprite. The old one is unlinked and
                        // released, and a new sprite is made for the layer.
                        if (srcSprite != null) {
                            NodeLinks.unlink(srcSprite);
                            srcSprite.release();
                            System.gc();
                        }
                        if(!reload){
                            appPref.putDefaultString(prefKeys.get(layerNum), "");
                            appPref.putDefaultString(prefKeyX.get(layerNum), "0");
                            appPref.putDefaultString(prefKeyY.get(layerNum), "0");
                            appPref.putDefaultString(prefKeysFlip.get(layerNum), "");
                            appPref.putAutosaveString(prefKeys.get(layerNum), "");
                            appPref.putAutosaveString(prefKeyX.get(layerNum), "0");
                            appPref.putAutosaveString(prefKeyY.get(layerNum), "0");
                        }
                        srcSprite = new AlignedSprite(layerNum);
                    }

                    // Either "X" or "x" marks the x position as given, and the same goes for "y".
                    // pos holds only values read from the uppercase keys.
                    if(!reload){
                        if (parameterMap.get("X") != null || parameterMap.get("x") != null) {
                            appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                            appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                        } else {
                            appPref.putDefaultString(prefKeyX.get(layerNum), "0");
                            appPref.putAutosaveString(prefKeyX.get(layerNum), "0");
                        }
                        if (parameterMap.get("Y") != null || parameterMap.get("y") != null) {
                            appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                            appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                        } else {
                            appPref.putDefaultString(prefKeyY.get(layerNum), "0");
                            appPref.putAutosaveString(prefKeyY.get(layerNum), "0");
                        }
                    }

                    switch (effect) {
                        // FADE out with an image is started here, and the sprite is also placed at
                        // pos further down because the effect is 1.
                        case 1:

                            setStopped(false);
                            if(img != null) {
                                srcSprite.fadeOut(canvasRenderer, pos, img);

                            } else{
                                // Without an image the sprite slides off by one screen in the
                                // effect's direction. For example, with SCROLL_UP at y=0 it moves
                                // to -height.
                                pos.x = (int) srcSprite.getPosition().x;
                                pos.y = (int) srcSprite.getPosition().y - PrefKeys.height;
                            }
                            if (!reload) {
                                appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                                appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                            }
                            timed = true;
                            break;
                        // The image first sits against an edge and then moves to pos over TIME
                        // frames. Without an image, the sprite moves one screen height up from its
                        // current position.
                        case 2:
                            setStopped(false);
                            if(img != null) {
                                srcSprite.place(canvasRenderer, AlignedSprite.Align.Down, img, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                            } else{
                                pos.x = (int) srcSprite.getPosition().x;
                                pos.y = (int) srcSprite.getPosition().y - PrefKeys.height;
                            }
                            if (!reload) {
                                appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                                appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                            }

                            // The move lasts time frames, which is 0 in skip mode.
                            srcSprite.startMove(canvasRenderer, pos, time);
                            timed = true;
                            break;
                        // Without an image, the sprite moves down one screen height. For example,
                        // from y 0 to y = height.
                        case 3:
                            setStopped(false);
                            if(img != null) {
                                srcSprite.place(canvasRenderer, AlignedSprite.Align.Up, img, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                            } else{
                                pos.x = (int) srcSprite.getPosition().x;
                                pos.y = (int) srcSprite.getPosition().y + PrefKeys.height;
                            }
                            if (!reload) {
                                appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                                appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                            }

                            srcSprite.startMove(canvasRenderer, pos, time);
                            timed = true;
                            break;
                        // Without an image, the sprite moves left by one screen width. For
                        // example, from x 0 to -width.
                        case 4:
                            setStopped(false);
                            if(img != null) {
                                srcSprite.place(canvasRenderer, AlignedSprite.Align.Right, img, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                            } else{
                                pos.x = (int) srcSprite.getPosition().x - PrefKeys.width;
                                pos.y = (int) srcSprite.getPosition().y;
                            }
                            if (!reload) {
                                appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                                appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                            }

                            srcSprite.startMove(canvasRenderer, pos, time);
                            timed = true;
                            break;
                        // Without an image, the sprite moves right by one screen width.
                        case 5:
                            setStopped(false);
                            if(img != null) {
                                srcSprite.place(canvasRenderer, AlignedSprite.Align.Left, img, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                            } else{
                                pos.x = (int) srcSprite.getPosition().x + PrefKeys.width;
                                pos.y = (int) srcSprite.getPosition().y;
                            }
                            if (!reload) {
                                appPref.putDefaultString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putDefaultString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                                appPref.putAutosaveString(prefKeyX.get(layerNum), String.valueOf(pos.x));
                                appPref.putAutosaveString(prefKeyY.get(layerNum), String.valueOf(pos.y));
                            }
                            srcSprite.startMove(canvasRenderer, pos, time);
                            timed = true;
                            break;
                        // The fade-in hides the sprite with its new image. Its saved position is
                        // not updated here, and its SRC is not saved below.
                        case 6:
                            setStopped(false);
                            if(img != null) {
                                srcSprite.hide(canvasRenderer, pos, img);
                            } else{
                                pos.x = (int) srcSprite.getPosition().x;
                                pos.y = (int) srcSprite.getPosition().y - PrefKeys.height;
                            }

                            timed = true;
                           break;
                    }
                    // With no effect or FADE out, the sprite gets its centring offsets and is
                    // placed directly at pos.
                    if(effect <= 1 && img != null) {
                        srcSprite.setOffsetX(offsetX);
                        srcSprite.setOffsetY(offsetY);
                        srcSprite.place(canvasRenderer, pos, img, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                    }

                    // Outside skip mode, the fade-in sprite is placed with its image.
                    if (effect == 6  && img != null && ScriptReader.this.skipMode == false) {
                        srcSprite.place(canvasRenderer, pos, img, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                    }
                    // In skip mode, the fade-in sprite is placed with no bitmap.
                    if(effect == 6  && img != null  && ScriptReader.this.skipMode == true) {
                        srcSprite.place(canvasRenderer, pos, null, new Rect(0, 0, PrefKeys.width, PrefKeys.height));
                    }

                    // The sprite is inserted into the order list only when a new image was loaded.
                    // A sprite animating away without an image keeps its current slot.
                    if (img != null && imgname != null && imgname.length() > 0) {
                        layerSprites.insert(layerNum, srcSprite);
                    }
                    // A timed effect blocks advance for the transition. The timer runs TIME frames
                    // from now, which is 0 in skip mode.
                    if (effect != 0 || timed) {
                        setStopped(false);
                        waitTimer = new Tween();
                        waitTimer.setTiming(canvasRenderer.getTime(), Tween.framesToMillis(time));
                    }
                }

                // The layer's SRC is saved for every effect except the fade-in. The value is null
                // when the tag has no SRC.
                if (!reload) {
                    if (layerNum >= 0 && effect != 6) {
                        appPref.putDefaultString(prefKeys.get(layerNum), parameterMap.get("SRC"));
                        appPref.putAutosaveString(prefKeys.get(layerNum), parameterMap.get("SRC"));
                    }
                }

                // Each still of the current episode whose image name equals this one is marked as
                // read.
                if(imgname != null && (imgname.indexOf("ev") == 0 || imgname.indexOf("cv") == 0)) {
                    Episode episode = LoadDataManager.getInstance().findEpisode(appPref.getDefaultString(PrefKeys.CURRENT_SCENARIO_ID));
                    if (episode != null && episode.getStills() != null) {
                        for (ScenarioStillItem still : episode.getStills()) {
                            if (still.getImageName().equals(imgname)) {
                                LoadDataManager.getInstance().markStillRead(appPref.getDefaultString(PrefKeys.CURRENT_SCENARIO_ID), still.getStillId());
                            }
                        }
                    }
                }
            }
        }

        /**
         * 名前枠表示タグの処理<br>
         * 指定されたコマンドから、フレーム枠の取得・表示を行う
         */
        public void setNameBox(HashMap<String, String> parameterMap, boolean reload) {
            // Rebuilds the name box. It clears the name and text, shows the window, and sets
            // firstLine and needsRedraw so that the next text block is logged. VISIBLE="FALSE"
            // hides it. Unless reload is set, VISIBLE, NAME and TYPE are saved to both stores.
            AppPreferences appPref = AppPreferences.getInstance();
            windowVisible = false;
            nameBitmap = null;
            hasName = false;
            speakerName = "";
            windowBitmap = null;
            windowVisible = true;
            text = "";
            firstLine = true;
            needsRedraw = true;
            // On reload, the log flags stay off, so restoring a saved window does not log its text
            // again.
            if (reload) {
                firstLine = false;
                needsRedraw = false;
            }
            if (parameterMap != null) {
                if (!"FALSE".equals(parameterMap.get("VISIBLE"))) {
                    String firstName = SkipSettings.getInstance().getFirstName();
                    String lastName = SkipSettings.getInstance().getLastName();
                    windowVisible = true;
                    String windowName = parameterMap.get("NAME");
                    if (windowName != null && windowName.length() > 0) {
                        hasName = true;
                        speakerName = windowName;
                        // The name placeholders "主人公の苗字" and "主人公の名前" are replaced with the
                        // player's last and first names.
                        speakerName = speakerName.replaceAll("主人公の苗字", lastName);
                        speakerName = speakerName.replaceAll("主人公の名前", firstName);
                    } else {
                        hasName = false;
                        speakerName = "";
                    }
                    // The name frame is scaled to the display width relative to 640. For example,
                    // a width of 480 gives 0.75. Any TYPE value loads the same two images.
                    float scale = 1.0f * AppPreferences.getInstance().getDisplayWidth() / 640.0f;
                    if (parameterMap.get("TYPE") != null) {
                        if (parameterMap.get("TYPE").equals("1")) {
                            windowBitmap = imageLoader.loadBitmap("commons/x00_01_scenario_android.png");
                            nameBitmap = imageLoader.loadBitmapScaled("commons/x00_01_name_android.png", scale);
                        } else {
                            windowBitmap = imageLoader.loadBitmap("commons/x00_01_scenario_android.png");
                            nameBitmap = imageLoader.loadBitmapScaled("commons/x00_01_name_android.png", scale);
                        }
                    } else {
                        windowBitmap = imageLoader.loadBitmap("commons/x00_01_scenario_android.png");
                        nameBitmap = imageLoader.loadBitmapScaled("commons/x00_01_name_android.png", scale);
                    }
                } else {
                    windowVisible = false;
                    needsRedraw = false;
                }
            } else {
                // Without attributes, a different window frame is loaded.
                windowBitmap = imageLoader.loadBitmap("commons/box_03.png");
            }
            // Absent attributes are saved as null values.
            if (!reload) {
                appPref.putDefaultString(PrefKeys.NAME_VISIBLE, parameterMap.get("VISIBLE"));
                appPref.putDefaultString(PrefKeys.NAME_TEXT, parameterMap.get("NAME"));
                appPref.putDefaultString(PrefKeys.NAME_TYPE, parameterMap.get("TYPE"));
                appPref.putAutosaveString(PrefKeys.NAME_VISIBLE, parameterMap.get("VISIBLE"));
                appPref.putAutosaveString(PrefKeys.NAME_TEXT, parameterMap.get("NAME"));
                appPref.putAutosaveString(PrefKeys.NAME_TYPE, parameterMap.get("TYPE"));
            }
        }

        /**
         * 自動送りモードセット
         */
        public void setAutoMode(boolean mode) {
            autoMode = mode;
        }

        /**
         * スプライトリストの取得
         */
        public OrderedNodeList getSprites() {
            return layerSprites;
        }

        /**
         * 背景色の更新
         */
        public void setColorValue(int new_color) {
            colorValue = new_color;
        }

        /**
         * ログテキストのセット
         */
        public void setLogText(String logtext) {
            logText = logtext;
        }

        /**
         * スキップモード
         */
        public void setSkipMode(boolean skip_mode) {
            // This is the display's own flag, which the text handlers set and SCREEN clears. The
            // reader's skipMode field is separate.
            skipMode = skip_mode;
        }

        /**
         * サウンド再生
         */
        public void playSound(HashMap<String, String> parameterMap, CanvasRenderer renderer, boolean reload) {
            // Handles SOUND and restores saved channels on reload. It picks a channel, stops the
            // channel's current player, and starts the new sound with its volume, fade-out and
            // loop settings. A looping sound with no TIME is saved, and any other change clears
            // the channel's saved entries.
            String sound = new String();
            int channel = -1;
            String volume = "-1";
            AppPreferences appPref = AppPreferences.getInstance();

            // A reload with no SRC has nothing to restore, so it returns before any channel
            // changes.
            if((reload == true && StringUtils.isEmpty(parameterMap.get("SRC"))) || parameterMap == null){
                return;
            } else{

                // A missing CHANNEL or "0" uses channel 0. "1" to "9" select those channels.
                if (parameterMap.get("CHANNEL") != null && !parameterMap.get("CHANNEL").equals("0")) {
                    if (parameterMap.get("CHANNEL").equals("1")) {
                        channel = 1;
                    } else if (parameterMap.get("CHANNEL").equals("2")) {
                        channel = 2;
                    } else if (parameterMap.get("CHANNEL").equals("3")) {
                        channel = 3;
                    } else if (parameterMap.get("CHANNEL").equals("4")) {
                        channel = 4;
                    } else if (parameterMap.get("CHANNEL").equals("5")) {
                        channel = 5;
                    } else if (parameterMap.get("CHANNEL").equals("6")) {
                        channel = 6;
                    } else if (parameterMap.get("CHANNEL").equals("7")) {
                        channel = 7;
                    } else if (parameterMap.get("CHANNEL").equals("8")) {
                        channel = 8;
                    } else if (parameterMap.get("CHANNEL").equals("9")) {
                        channel = 9;
                    }
                } else {
                    channel = 0;
                }
                if (parameterMap.get("SRC") != null) {
                    sound = parameterMap.get("SRC");
                }
                int time = 0;
                if (parameterMap.get("TIME") != null) {
                    try {
                        time = Integer.parseInt(parameterMap.get("TIME"));
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                }
                // In skip mode there is no fade-out, because the time becomes 0.
                if (ScriptReader.this.skipMode) {
                    time = 0;
                }
                // A missing VOLUME gives "5". "0" to "10" are kept as text, and any other value
                // leaves "-1".
                if (parameterMap.get("VOLUME") == null) {
                    volume = "5";
                } else if (parameterMap.get("VOLUME").equals("0")) {
                    volume = "0";
                } else if (parameterMap.get("VOLUME").equals("1")) {
                    volume = "1";
                } else if (parameterMap.get("VOLUME").equals("2")) {
                    volume = "2";
                } else if (parameterMap.get("VOLUME").equals("3")) {
                    volume = "3";
                } else if (parameterMap.get("VOLUME").equals("4")) {
                    volume = "4";
                } else if (parameterMap.get("VOLUME").equals("5")) {
                    volume = "5";
                } else if (parameterMap.get("VOLUME").equals("6")) {
                    volume = "6";
                } else if (parameterMap.get("VOLUME").equals("7")) {
                    volume = "7";
                } else if (parameterMap.get("VOLUME").equals("8")) {
                    volume = "8";
                } else if (parameterMap.get("VOLUME").equals("9")) {
                    volume = "9";
                } else if (parameterMap.get("VOLUME").equals("10")) {
                    volume = "10";
                }
                boolean loop = false;
                if ("ON".equals(parameterMap.get("LOOP"))) {
                    loop = true;
                }
                boolean wait = false;
                if ("ON".equals(parameterMap.get("WAIT"))) {
                    wait = true;
                }
                // Players live in BgmManager's array. They are changed in place and stored back
                // below.
                SoundPlayer[] pl = BgmManager.getInstance().getPlayers();
                // An empty SRC stops and releases the channel's player. The slot keeps the
                // released object.
                if (sound.length() == 0) {
                    SoundPlayer player = pl[channel];
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                } else {
                    // A player still on the channel is stopped and released before it is replaced.
                    if (pl[channel] != null) {
                        pl[channel].stop();
                        pl[channel].release();
                    }
                    // The new player starts playing at once. A TIME above 0 schedules its fade-out
                    // after that many frames.
                    pl[channel] = new SoundPlayer(AppPreferences.getInstance().getContext());
                    pl[channel].play(sound);
                    pl[channel].setVolume(volume, 5.0f);
                    if (time > 0) {
                        pl[channel].scheduleFadeOut(time, pl[channel]);
                    }
                    // WAIT=ON blocks advance for the sound's duration, using a timer started at
                    // the renderer's current time.
                    if (wait) {
                        setStopped(false);
                        waitTimer = new Tween();
                        waitTimer.setTiming(renderer.getTime(), pl[channel].getDuration());
                        if(BgmManager.getInstance().isBgmEnabled()) {
                            pl[channel].playLooping(loop);
                            pl[channel].setVolume(volume, 5.0f);
                        }
                        waitTimer.addDelay(1);
                    } else {
                        if(BgmManager.getInstance().isBgmEnabled()) {
                            pl[channel].playLooping(loop);
                            pl[channel].setVolume(volume, 5.0f);
                        }
                    }
                }
                // The array is stored back so that later SOUND tags and BGM stops see the new
                // player.
                BgmManager.getInstance().setPlayers(pl);

                // Only a LOOP=ON sound with no TIME is kept in the saved channel entries. Any
                // other SOUND on the channel, including a stop, clears the source, volume, loop
                // and wait entries.
                if ("ON".equals(parameterMap.get("LOOP")) && (parameterMap.get("TIME") == null || parameterMap.get("TIME").length() == 0)) {
                    appPref.putDefaultString(PrefKeys.CHANNEL_KEYS[channel], String.valueOf(channel));
                    appPref.putDefaultString(PrefKeys.SRC_KEYS[channel], sound);
                    appPref.putDefaultString(PrefKeys.VOLUME_KEYS[channel], volume);
                    appPref.putDefaultString(PrefKeys.LOOP_KEYS[channel], parameterMap.get("LOOP"));
                    appPref.putDefaultString(PrefKeys.WAIT_KEYS[channel], parameterMap.get("WAIT"));
                    appPref.putAutosaveString(PrefKeys.CHANNEL_KEYS[channel], String.valueOf(channel));
                    appPref.putAutosaveString(PrefKeys.SRC_KEYS[channel], sound);
                    appPref.putAutosaveString(PrefKeys.VOLUME_KEYS[channel], volume);
                    appPref.putAutosaveString(PrefKeys.LOOP_KEYS[channel], parameterMap.get("LOOP"));
                    appPref.putAutosaveString(PrefKeys.WAIT_KEYS[channel], parameterMap.get("WAIT"));
                } else {
                    appPref.putDefaultString(PrefKeys.CHANNEL_KEYS[channel], String.valueOf(channel));
                    appPref.putDefaultString(PrefKeys.SRC_KEYS[channel], "");
                    appPref.putDefaultString(PrefKeys.VOLUME_KEYS[channel], "0");
                    appPref.putDefaultString(PrefKeys.LOOP_KEYS[channel], "");
                    appPref.putDefaultString(PrefKeys.WAIT_KEYS[channel], "");
                    appPref.putAutosaveString(PrefKeys.CHANNEL_KEYS[channel], String.valueOf(channel));
                    appPref.putAutosaveString(PrefKeys.SRC_KEYS[channel], "");
                    appPref.putAutosaveString(PrefKeys.VOLUME_KEYS[channel], "0");
                    appPref.putAutosaveString(PrefKeys.LOOP_KEYS[channel], "");
                    appPref.putAutosaveString(PrefKeys.WAIT_KEYS[channel], "");
                }
            }
        }

        /**
         * 選択肢処理中フラグのセット
         */
        public void setChoiceMode(boolean mode) {
            choiceMode = mode;
        }

        /**
         * 自動的に行を折り返す
         */
        public void setLineWrap(boolean lineWrap) {
            this.lineWrap = lineWrap;
        }

        /**
         * 画面エフェクトのセット
         */
        public void setEffectType(int type) {
            effectType = type;
        }

        /**
         * このオブジェクトのテキスト内容をセット
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * アニメーションが実行されているかを返す
         */
        public boolean isAnimating() {
            return animating;
        }

        /**
         * 背景色の取得
         */
        public int getColorValue() {
            return colorValue;
        }

        /**
         * 画面を隠す
         */
        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        /**
         * 画面エフェクトを返す
         */
        public int getEffectType() {
            return effectType;
        }

        /**
         * 選択パネルの表示
         */
        public void setSelectMode(boolean mode) {
            selectMode = mode;
        }

        /**
         * スクリーン色の取得
         */
        public int getScreenColor() {
            return screenColor;
        }

        /**
         * 停止状態のセット
         */
        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        /**
         * スクリーン画像の遷移時間を取得する
         */
        public int getTransitionTime() {
            return transitionTime;
        }

        /**
         * テキストを取得する
         */
        public String getText() {
            return text;
        }

        /**
         * 自動送りモード判定
         */
        public boolean isAutoMode() {
            return autoMode;
        }

        /**
         * スキップモード判定
         */
        public boolean isSkipMode() {
            return skipMode;
        }

        /**
         * 自動的に行を折り返す
         */
        public boolean isLineWrap() {
            return lineWrap;
        }

        /**
         * 画面を隠す
         */
        public boolean isHidden() {
            return hidden;
        }

        /**
         * 選択パネルの表示
         */
        public boolean isSelectMode() {
            return selectMode;
        }

        /**
         * 画面は停止しているか
         */
        public boolean isStopped() {
            return stopped;
        }
    }
}

/*
 * Keeps app-wide settings in one shared instance: two SharedPreferences stores (the default store
 * and a private store named "autosave_preferences") and in-memory values such as display size,
 * colors and the last update time, which a new instance loses. initialize or reinitialize must run
 * before any store method takes effect; until then writes are skipped and reads return their
 * defaults. Only reinitialize keeps the application context that getContext, getResources and
 * vibrate depend on. Small string maps are kept as JSON text under "exp_params" and
 * "pref_key_auto_save" in the default store, beside int connection counters.
 */
package com.solrodex.smap.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.entity.MailItem;

/**
 * アプリ共通で利用する設定値を管理するクラス。
 */
public final class AppPreferences {
    /* シングルトン用インスタンス。 */
    private static AppPreferences instance = null;

    /**
     * Default store; null until initialize or reinitialize runs, and every store method here
     * checks it before use.
     */
    private SharedPreferences defaultPrefs = null;

    /**
     * Private store named "autosave_preferences"; only putAutosaveString and
     * saveMailInfoToAutosave write to it.
     */
    private SharedPreferences autosavePrefs = null;

    /**
     * Application context, set only by reinitialize; initialize leaves it as it was.
     */
    private Context appContext = null;

    /**
     * Stays 0 until a caller sets it; MainView reads this and the height when it is built.
     */
    private int displayWidth = 0;

    private int displayHeight = 0;

    private int scenarioColor;

    private int scenarioChoices;

    private int bookmarkColor;

    /**
     * Epoch milliseconds of the last updateTimestamp call; -1 means never, which isCooldownOver
     * treats as already over.
     */
    private long lastUpdateTime = -1;

    /**
     * インスタンスのLoad。
     * ここでコンテキスト等の情報を渡す。
     * @param c {@link Context} 
     * @return {@link AppPreferences}
     */
    public static AppPreferences initialize(Context c) {
        // Creates the instance on first use, as getInstance does, so either entry point can come
        // first.
        if (instance == null) {
            instance = new AppPreferences();
        }

        //クリエイト時点でセットしておく
        if (instance.defaultPrefs != null) {
            instance.defaultPrefs = null;
        }
        // The stores are reassigned on every call, even for an existing instance, so they come
        // from the latest context passed in.
        instance.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);

        if (instance.autosavePrefs != null) {
            instance.autosavePrefs = null;
        }
        instance.autosavePrefs = c.getSharedPreferences("autosave_preferences" , Context.MODE_PRIVATE);

        return instance;
    }

    /**
     * インスタンスを取得。
     * @return {@link AppPreferences}
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * インスタンスのloadは行わない。
     * コンストラクタはprivate
     */
    private AppPreferences() {
        // 何もしない
    }

    /**
     * シングルトンのインスタンスをreleaseし、クラスをクリア。
     */
    public void release() {
        // Only drops the static reference; the next getInstance builds a fresh object with null
        // stores and context, zero sizes and a last update time of -1.
        instance = null;
    }
    /**
     * アプリを再度立ち上げ時の初期化処理。
     * @param context
     */
    public void reinitialize(Context context) {
        // デフォルト設定の取得

        if (defaultPrefs != null) {
            defaultPrefs = null;
        }
        // Same store loading as initialize; unlike initialize, this method also keeps the
        // application context.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (autosavePrefs != null) {
            autosavePrefs = null;
        }
        autosavePrefs = context.getSharedPreferences("autosave_preferences" , Context.MODE_PRIVATE);

        // アプリケーションコンテキストの保持
        appContext = context.getApplicationContext();
    }



    /**
     * 指定したKeyの文字列設定を追加。
     * @param key Key名
     * @param text Trg文字列
     */
    public void putDefaultString(String key, String text) {
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString(key, text);
            // commit writes synchronously on the calling thread; its success result is not
            // checked.
            editor.commit();
        }
    }

    /**
     * 指定したKeyのbool設定を追加。
     * @param key Key名
     * @param bool bool値
     */
    public void putDefaultBoolean(String key, boolean bool) {
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putBoolean(key, bool);
            editor.commit();
        }
    }
    /**
     * 指定したKeyより、Stringを返す。
     * @param key Key名
     * @return 取得文字列
     */
    public String getDefaultString(String key) {
        if (defaultPrefs != null) {
            // Gives the same empty result when the key is absent as when the store is not loaded,
            // so callers cannot tell these apart.
            return defaultPrefs.getString(key, "");
        }
        return "";
    }

    /**
     * 指定したKeyより、Stringを返す。 値が無い場合は第二引数で設定された値。
     * @param key Key名
     * @param defaultText 値が無い際の値
     * @return 取得文字列
     */
    public String getDefaultStringOr(String key, String defaultText) {
        if (defaultPrefs != null) {
            return defaultPrefs.getString(key, defaultText);
        }
        return defaultText;
    }

    /**
     * 指定したKeyより、booleanを返す。
     * @param key Key名
     * @param defaultBool 初期，null時のbool値
     * @return 取得bool値
     */
    public boolean getDefaultBoolean(String key, boolean defaultBool) {
        if (defaultPrefs != null) {
            return defaultPrefs.getBoolean(key, defaultBool);
        }
        return defaultBool;
    }
    public Context getContext() {
        return appContext;
    }

    public Resources getResources() {
        // Dereferences appContext, so reinitialize must have run first.
        return appContext.getResources();
    }

    /**
     * 指定したKeyの文字列設定を追加。
     * @param key Key名
     * @param value 文字列
     */
    public void putAutosaveString(String key, String value) {
        if (autosavePrefs != null) {
            SharedPreferences.Editor editor = autosavePrefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void setIllegalTransition(boolean flag){
        // Kept in the default store, so the flag survives restarts until set again or cleared.
        putDefaultBoolean("illigal_transition", flag);
    }

    public boolean isIllegalTransition(){
        return getDefaultBoolean("illigal_transition", false);
    }

    public boolean hasUnreadMigrationFlag(){
        // Stays false until setMigrateUnreadFlag runs; only clearDefaultPrefs removes it again.
        return getDefaultBoolean("pref_key_migre_unread_flag", false);
    }

    public void setMigrateUnreadFlag(){
        putDefaultBoolean("pref_key_migre_unread_flag", true);
    }

    public void incrementConnectTotal(){
        if(defaultPrefs!=null){
            int current = 0;
            try{
                // If the key holds a non-int value, getInt throws, the trace is printed and
                // counting restarts from 0, so the stored value is overwritten with 1.
                current = defaultPrefs.getInt("pref_key_connect_total_cnt", 0);
            }catch(Exception e){
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = defaultPrefs.edit();
            current++;
            editor.putInt("pref_key_connect_total_cnt", current).commit();
        }
    }

    public void incrementOfflineCount(){
        if(defaultPrefs!=null){
            int current = 0;
            try{
                current = defaultPrefs.getInt("pref_key_offline_cont", 0);
            }catch(Exception e){
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = defaultPrefs.edit();
            current++;
            // Same read-or-restart rule as incrementConnectTotal, applied to the offline counter
            // key.
            editor.putInt("pref_key_offline_cont", current).commit();
        }
    }

    public void decrementConnectTotal(){
        if(defaultPrefs!=null){
            int current = 0;
            try{
                current = defaultPrefs.getInt("pref_key_connect_total_cnt", 0);
            }catch(Exception e){
                e.printStackTrace();
            }

            // Never drops below zero: at 0 nothing is written, so an extra decrement has no
            // effect.
            if (current > 0) {
                SharedPreferences.Editor editor = defaultPrefs.edit();
                current--;
                editor.putInt("pref_key_connect_total_cnt", current).commit();
            }
        }
    }

    public String getConnectionStats(){
        int totalCount = 0;
        int offlineCount = 0;

        if(defaultPrefs!=null){
            try{
                totalCount = defaultPrefs.getInt("pref_key_connect_total_cnt", 0);
                // Produces offline over total, e.g. 3 offline of 10 connections gives "3/10"; with
                // no store loaded it gives "0/0".
                offlineCount = defaultPrefs.getInt("pref_key_offline_cont", 0);
            }catch(Exception e){
                // If the second read throws after the first succeeded, the total is kept and the
                // offline count stays 0.
                e.printStackTrace();
            }
        }
        return offlineCount+ "/" + totalCount;
    }

    /**
     * 指定したKeyの文字列設定を追加。
     * @param key Key名
     * @param value 文字列
     */
    public void putExpParam(String key, String value) {
        JSONObject params;
        try {
            // Missing or non-object text makes the JSONObject constructor throw, so the catch
            // starts a new map with only this key and replaces the earlier content.
            params = new JSONObject(getDefaultString("exp_params"));
            params.put(key, value);
        } catch (JSONException e) {
            params = new JSONObject();
            try {
                params.put(key, value);
            } catch (JSONException e1) {
                // 何もしない
            }
        }
        // The whole map is rewritten as one string on every call.
        putDefaultString("exp_params", params.toString());
    }
    public String getExpParam(String key) {
        JSONObject params;
        try {
            params = new JSONObject(getDefaultString("exp_params"));
        } catch (JSONException e) {
            return "";
        }
        // optString returns an empty string for an absent key, so a missing key and an empty value
        // look the same.
        return params.optString(key);
    }

    /**
     * Reads the JSON map from the default store under "pref_key_auto_save", not from the autosave
     * store.
     */
    public String getAutosaveValue(String key) {
        JSONObject autosave;
        try {
            autosave = new JSONObject(getDefaultString("pref_key_auto_save"));
        } catch (JSONException e) {
            return "";
        }
        return autosave.optString(key);
    }

    public JSONObject getExpParams() {
        JSONObject params;
        try {
            params= new JSONObject(getDefaultString("exp_params"));
        } catch (JSONException e) {
        	e.printStackTrace();
            // Returns null, not an empty map, when nothing parseable is stored, so callers must
            // check for null.
            return null;
        }
        return params;

    }

    public void putAutosaveValue(String key, String value) {
        JSONObject params;
        try {
            // Same parse-or-restart rule as putExpParam, applied to the "pref_key_auto_save" map.
            params = new JSONObject(getDefaultString("pref_key_auto_save"));
            params.put(key, value);
        } catch (JSONException e) {
            params = new JSONObject();
            try {
                params.put(key, value);
            } catch (JSONException e1) {
                // 何もしない
            }
        }
        putDefaultString("pref_key_auto_save", params.toString());
    }

    /**
     * デバック用のブレイク指定を保存
     * @param text ブレイク文字
     */
    public void setDebugBreakPointText(String text) {
        putDefaultString("debug_break_point_text", text);
    }

    /**
     * デバック用のブレイク指定を取得
     * @return
     */
    public String getDebugBreakPointText() {
        return getDefaultStringOr("debug_break_point_text", "");
    }

    /**
     * 設定値を初期化。
     */
    public void clearDefaultPrefs() {
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            // Removes every key in the default store, including the counters, JSON maps and flags
            // above; the autosave store is left untouched.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * バイブレーション。
     * @param sleepTime 振動時間
     */
    public void vibrate(long sleepTime) {
        // Goes through getContext, so reinitialize must have run; Android also requires the
        // vibrate permission for this call.
        Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(sleepTime);

    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setScenarioColor(int scenarioColor) {
        this.scenarioColor = scenarioColor;
    }

    public int getScenarioColor() {
        return scenarioColor;
    }

    public void setScenarioChoices(int scenarioChoices) {
        this.scenarioChoices = scenarioChoices;
    }

    public int getScenarioChoices() {
        return scenarioChoices;
    }

    public void setBookmarkColor(int bookmarkColor) {
        this.bookmarkColor = bookmarkColor;
    }

    public int getBookmarkColor() {
        return bookmarkColor;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void updateTimestamp(){
        setLastUpdateTime(System.currentTimeMillis());
    }

    public boolean isCooldownOver(){
        boolean isOver = true;
        if(lastUpdateTime != -1){
        	// Example: a last update at 10:00 gives a limit of 10:05; at 10:04 the limit is still
        	// ahead and the result is false, and at exactly 10:05 compareTo returns 0 so the
        	// result is true.
        	Calendar lastUpdate = Calendar.getInstance();
            lastUpdate.setTime(new Date(getLastUpdateTime()));
            lastUpdate.add(Calendar.MINUTE, 5);
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(new Date(System.currentTimeMillis()));
        	isOver = lastUpdate.compareTo(nowTime) > 0 ? false : true;
        }

        return isOver;
    }

    /**
     * メール情報をデフォルト設定に保存する。
     */
    public void saveMailInfo(MailItem mailItem, String acquisitionFromScreen) {
        // All nine values go in one commit so they are saved together; the receive time is stored
        // as its decimal string.
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString("pref_key_mail_acquisition_screen", acquisitionFromScreen);
            editor.putString("pref_key_mail_auth_code", mailItem.getAuthCode());
            editor.putString("pref_key_mail_id", mailItem.getMailId());
            editor.putString("pref_key_mail_character_id", mailItem.getCharacterId());
            editor.putString("pref_key_mail_scenairo_id", mailItem.getScenarioId());
            editor.putString("pref_key_mail_adv_name", mailItem.getAdvName());
            editor.putString("pref_key_mail_title", mailItem.getTitle());
            editor.putString("pref_key_mail_recive_time", String.valueOf(mailItem.getReceiveTime()));
            editor.putString("pref_key_mail_send_name", mailItem.getSenderName());
            editor.commit();
        }
    }

    /**
     * Same nine keys as saveMailInfo, written to the autosave store instead.
     */
    public void saveMailInfoToAutosave(MailItem item,String ack) {
        if (autosavePrefs != null) {
            SharedPreferences.Editor editor = autosavePrefs.edit();
            editor.putString("pref_key_mail_acquisition_screen", ack);
            editor.putString("pref_key_mail_auth_code", item.getAuthCode());
            editor.putString("pref_key_mail_id", item.getMailId());
            editor.putString("pref_key_mail_character_id", item.getCharacterId());
            editor.putString("pref_key_mail_scenairo_id", item.getScenarioId());
            editor.putString("pref_key_mail_adv_name", item.getAdvName());
            editor.putString("pref_key_mail_title", item.getTitle());
            editor.putString("pref_key_mail_recive_time", String.valueOf(item.getReceiveTime()));
            editor.putString("pref_key_mail_send_name", item.getSenderName());
            editor.commit();
        }
    }
    /**
     * 中断したシナリオの次回開始位置を保存する
     * @param scenarioId
     */
    public void saveScenarioPosition(String scenarioId) {
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            // The position is always reset to "0" together with the scenario id, in the same
            // commit.
            editor.putString(PrefKeys.KEY_POSITION, "0");
            editor.putString(PrefKeys.KEY_SCENARIO_ID, scenarioId);
            editor.commit();
        }
    }
}

package com.solrodex.smap.debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析時に使用するUtilクラス.
 * 
 */
public final class JsonUtil {

    /**
     * 指定されたJsonArrayにおいて指定されたインデックスの要素を取得する.
     * 
     * @param jsonArray JSONの配列情報
     * @param index インデックス
     * @return JSONオブジェクト
     */
    public static JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {
        // A null array or a JSON null entry yields null rather than an exception.
        if (jsonArray == null || jsonArray.isNull(index))
            return null;
        JSONObject jsonObj;
        try {
            jsonObj = jsonArray.getJSONObject(index);
            // An empty object is also returned as null, so callers cannot tell "empty" from
            // "missing".
            if (jsonObj.length() == 0) jsonObj = null;
        } catch (JSONException e) {
            jsonObj = null;
        }
        return jsonObj;
    }

    /**
     * 指定したJSONObjectからキーに対するJSONObjectを取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return JsonObject JSONオブジェクト
     */
    public static JSONObject getJsonObject(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return null;
        JSONObject obj;
        try {
            obj = jsonObj.getJSONObject(key);
            // An empty object is treated the same as a missing key.
            if (obj.length() == 0) obj = null;
        } catch (JSONException e) {
            obj = null;
        }
        return obj;
    }

    /**
     * 指定されたキー、JSONObjectからJSONArrayを取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return JSONArray 
     */
    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return null;
        JSONArray obj;
        try {
            obj = jsonObj.getJSONArray(key);
            // An empty array is treated the same as a missing key.
            if (obj.length() == 0) obj = null;
        } catch (JSONException e) {
            obj = null;
        }
        return obj;
    }

    /**
     * 指定されたJSONからキーに対する文字列を取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return String 文字列 
     */
    public static String getString(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return null;
        String str;
        try {
            // getString converts non-string values, such as numbers, to their text form.
            str = jsonObj.getString(key);
        } catch (JSONException e) {
            str = null;
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 指定されたJSONObjectからキーに対するboolean値を取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return boolean 
     */
    public static boolean getBoolean(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return false;

        // A value that cannot be read as a boolean gives false.
        return jsonObj.optBoolean(key, false);
    }

    /**
     * 指定されたJSONObjectからキーに対するint値を取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return int
     */
    public static int getInt(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return 0;

        // A value that cannot be read as a number gives 0; doubles are truncated.
        return jsonObj.optInt(key, 0);
    }

    /**
     * 指定されたJSONObjectからキーに対するlong値を取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return long
     */
    public static long getLong(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return 0;

        return jsonObj.optLong(key, 0);
    }

    /**
     * 指定されたJSONObjectからキーに対するfloat値を取得する.
     * 
     * @param jsonObj JSONオブジェクト
     * @param key キー
     * @return float
     */
    public static float getFloat(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key))
            return 0;

        float ret = 0;
        try {
            // The value is read as text and parsed; any parse failure leaves the result at 0.
            ret = Float.parseFloat(jsonObj.optString(key, "0"));
        } catch (Exception e) {
            // 処理しない
        }

        return ret;
    }
}

package com.solrodex.smap.entity;

/**
 * HttpCashe取得データを保持するアイテム.
 *
 */
public class HttpCacheItem {

    /** アイテムプライマリID */
    private Long id = null;

    /** 認証コード */
    private String authCode = null;

    /** アイテムキー */
    private String key = null;

    /** アイテムデータ */
    private String value = null;

    /** アイテム更新時間 */
    private Long updatedTime;

    /**
     * Gets the auth code.
     *
     * @return the auth code
     */
    public String getAuthCode() {
        // The id and updatedTime have no accessors here and are only readable through toString.
        return authCode;
    }

    /**
     * Sets the auth code.
     *
     * @param authCode the new auth code
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the key.
     *
     * @param key the new key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setValue(String value) {
        this.value = value;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The labels use an "m" prefix although the fields do not have one.
        return "HttpCacheItem [mId=" + id + ", mAuthCode=" + authCode + ", mKey=" + key
                + ", mValue=" + value + ", mUpdatedTime=" + updatedTime + "]";
    }

}

package com.solrodex.smap.api;

import com.solrodex.smap.debug.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ブックマークオブジェクトクラス
 * 
 * <pre>
 * ブックマークのレスポンスをパースするクラス
 * </pre>
 */
public final class Bookmark {
	private final int statusCode;
	private String termId;
	private long bookmarkDate;
	private JSONArray bookmarks;

	/** コンストラクタ */
	public Bookmark(int statusCode, JSONObject jsonResult) {
		this.statusCode = statusCode;

		// 初期値
		this.termId = null;
		this.bookmarkDate = 0;
		// Defaults ensure getters return non-null bookmarks and zero date when the response is
		// null.
		this.bookmarks = new JSONArray();

		load(jsonResult);
	}

	private void load(JSONObject jsonResult) {
		if (jsonResult == null) {
			return;
		}

		// termId
		this.termId = JsonUtil.getString(jsonResult, "termId");

		// bookmark_date
		this.bookmarkDate = JsonUtil.getLong(jsonResult, "bookmark_date");

		// bookmarks
		this.bookmarks = JsonUtil.getJsonArray(jsonResult, "bookmarks");
	}

	/**
	 * @return termId
	 */
	public String getTermId() {
		return this.termId;
	}

	/**
	 * @return bookmarkDate
	 */
	public long getBookmarkDate() {
		return this.bookmarkDate;
	}

	/**
	 * @return bookmarks
	 */
	public JSONArray getBookmarks() {
		return this.bookmarks;
	}

	/**
	 * @return the status code of the fetch, 200 when it succeeded
	 */
	public int getStatusCode() {
		return this.statusCode;
	}

}

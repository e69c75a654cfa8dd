/*
 * Turns the reply of the bookmark registration POST into one boolean for the caller's callback.
 * The result is true only when the reply has status 200 and a result that parses as true, and
 * false in every other case, including exceptions. Logging and the callback go through
 * package-private fields of the owning BookmarkRegistApi.
 */
package com.solrodex.smap.api;

import com.solrodex.sgp.SgpHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーク登録APIクライアントのリスナー
 *
 * <pre>
 * URL post後に呼ばれるリスナー
 * status200の場合はレスポンス内容のresultをコールバックに通知する
 * それ以外の場合やエラー時はfalseを通知する
 * </pre>
 */
class BookmarkRegistListener implements SgpHttp.OnPostFinishedListener {

	/** メンバー変数 */
	final BookmarkRegistApi api;

	/** コンストラクタ */
	BookmarkRegistListener(BookmarkRegistApi mainApi) {
		this.api = mainApi;
	}

	/** {@inheritDoc} */
	@Override
	public void onPostFinished(JSONObject data) {
		try {
			// ステータスコードの取り出し
			int status = 0;
			// A null reply, or one without status, leaves status at 0 and takes the error branch.
			// A status that is not an Integer fails the cast, and the catch-all below reports
			// false.
			if ((data != null) && data.has("status")) {
				status = (Integer) data.get("status");
			}

			if (status == 200) {
				// Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives
				// true and "1" gives false. A missing result throws JSONException.
				boolean result = Boolean
						.parseBoolean(data.getString("result"));

				this.api.config.logDebug("BookmarkRegistApi", "-------registBookmark Response (" + result + ")");
				if (this.api.callback != null) {
					this.api.callback.onResult(result);
				}

			} else {
				this.api.config.logError("BookmarkRegistApi", "サーバーエラー [status：" + status + "]");
				if (this.api.callback != null) {
					this.api.callback.onResult(false);
				}
			}

		} catch (JSONException jsonE) {
			this.api.config.logError("BookmarkRegistApi", jsonE.getMessage());
			if (this.api.callback != null) {
				this.api.callback.onResult(false);
			}
		} catch (Exception e) {
			this.api.config.logError("BookmarkRegistApi", e.getMessage());
			if (this.api.callback != null) {
				this.api.callback.onResult(false);
			}
		}
	}
}

/*
 * Sends the bookmarks recorded on the device to the server as a form POST and reports the outcome
 * through a callback. registerBookmarks fills in the identifier, auth code and terminal id from
 * the shared app bean and config, then postBookmarks builds the form fields and posts them with
 * SgpHttp. When the reply arrives, BookmarkRegistListener reads this object's config and callback
 * fields.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * ブックマーク登録APIクライアント
 *
 * <pre>
 * 端末からサーバに登録するAPI
 * </pre>
 */
public class BookmarkRegistApi {
	private Context context = null;
	SgpConfig config = null;
	private SgpAppBean appBean = null;
	/**
	 * The callback is stored on the instance, not passed along with the request. A second post
	 * started before the first reply arrives therefore replaces it, and both replies reach the
	 * newest callback. It is package-private so the listener can read it.
	 */
	BookmarkRegistCallback callback = null;

	/**
	 * ブックマーク登録後の呼び出し先インターフェース
	 */
	public interface BookmarkRegistCallback {
		void onResult(boolean result);
	}

	/** コンストラクタ */
	public BookmarkRegistApi(Context context) {
		// Keeps the application context rather than the one passed in, because it is held for the
		// object's lifetime and handed to each SgpHttp.
		this.context = context.getApplicationContext();

		this.appBean = SgpAppBean.getInstance(this.context);
		this.config = this.appBean.getConfig();
	}

	/**
	 * ブックマークデータを登録
	 * 
	 * <pre>
	 * 端末で登録したブックマークデータをサーバーへ送信する
	 * </pre>
	 * 
	 * @param callback 登録終了時呼ばれるリスナー
	 * @param identifier 識別子
	 * @param authCode 認証コード
	 * @param termId 登録対象のID
	 * @param bookmarks 登録するブックマーク
	 * @param bookmarkDate しおりを登録した日付
	 */
	public void postBookmarks(BookmarkRegistCallback callback,
			String identifier, String authCode, String termId,
			JSONArray bookmarks, String bookmarkDate) {
		this.callback = callback;

		List<NameValuePair> postDataList = new ArrayList<NameValuePair>();
		postDataList.add(new BasicNameValuePair("identifier", identifier));
		postDataList.add(new BasicNameValuePair("authCode", authCode));
		postDataList.add(new BasicNameValuePair("termId", termId));
		// The whole bookmark array travels as its JSON text in a single form field.
		postDataList.add(new BasicNameValuePair("bookmarks", bookmarks
				.toString()));
		postDataList.add(new BasicNameValuePair("bookmark_date", bookmarkDate));

		String apiUrl = this.config.getApiBaseUrl() + "r2/bookmark_data/set/";
		SgpHttp http = new SgpHttp(this.context);
		http.post(new BookmarkRegistListener(this), apiUrl, postDataList);
	}

	/**
	 * ブックマークデータを登録する
	 * 
	 * @param callback 登録終了時呼ばれるリスナー
	 * @param bookmarks 登録するブックマーク
	 * @param bookmarkDate しおりを登録した日付
	 */
	public void registerBookmarks(BookmarkRegistCallback callback,
			JSONArray bookmarks, String bookmarkDate) {
		// The terminal id from the app bean is what goes to the server as termId.
		this.postBookmarks(callback, this.config.getIdentifier(),
				this.appBean.getAuthCode(), this.appBean.getTerminalId(), bookmarks,
				bookmarkDate);
	}

}

/*
 * Base for the app's screens: it sets each window's background, BGM handling, data sync, pending
 * incentive sends and resumed downloads through the lifecycle hooks, and offers helpers that
 * subclasses call after their layout is set. The header helpers look up views by resource name and
 * scale the header image, its buttons and the title to the display width, while most other sizes
 * scale against a 320-pixel base width. Scenario start goes through startScenarioOrDialog, which
 * either resets saved playback preferences and opens StartActivity or asks first with a continue
 * or overwrite dialog. Nine intent extras are saved to and restored from instance state so
 * recreated screens keep their ids and database paths.
 */
package com.solrodex.smap;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.IncentiveRegistration;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.cache.StillDatabaseManager;
import com.solrodex.smap.cache.SyncDataBuilder;
import com.solrodex.smap.constant.PathConstants;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.BgmManager;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.SendIncentive;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

/**
 * Abstract parent that every screen activity of the app extends to share header, footer, scaling,
 * navigation and lifecycle behaviour.
 */
public abstract class BaseActivity extends SgpBaseActivity {

	/**	色コード(黒)	*/
	public static final int DEFAULT_BLACK     = 0xFF000000;


	/**	ヘッダ枠の描画処理 */
	private void setHeaderImage() {

		// Needs the subclass layout to hold a RelativeLayout with this id, so this runs only after
		// the content view is set.
		RelativeLayout controlPanel = (RelativeLayout) findViewById(getViewId("layout_header"));
		Drawable drawable = resourceHelper.getDrawable("x00_00_header_android");
		controlPanel.setBackgroundDrawable(drawable);
		
		int screenWidth = SgpUtility.getDisplayWidth(activity);
		// The header image is stretched to the full display width and its height follows the same
		// ratio, e.g. a 640x100 image on a 720-pixel display gives a rate of 1.125 and a height of
		// 112.
		float imageRate = (1f * screenWidth)/drawable.getIntrinsicWidth();
		int scaledHeight = (int)(drawable.getIntrinsicHeight() * imageRate);
		
		// The existing layout params are edited in place; they take effect on the next layout
		// pass.
		ViewGroup.LayoutParams layoutParams = controlPanel.getLayoutParams();
		layoutParams.height = scaledHeight;
		layoutParams.width = screenWidth;
	}


	/**
	 * ヘッダ枠の「戻る」ボタンの描画処理
	 */
	private void setBackButton() {

		ImageButton ibBack = (ImageButton)findViewById(getViewId("ib_backBtn"));
		Drawable ibBackDrawable = resourceHelper.getDrawable("x00_00_back_android");
		ibBack.setImageDrawable(ibBackDrawable);
		// Sizing happens after the drawable is set, because fitButtonToHeader reads the button's
		// own intrinsic size.
		fitButtonToHeader(ibBack);
	}


	/**
	 * ヘッダ枠の「削除」ボタンの描画処理
	 */
	private void setDeleteButton() {

		ImageButton ibDelete = (ImageButton)findViewById(getViewId("ib_deleteBtn"));
		Drawable ibDeleteDrawable = resourceHelper.getDrawable("x00_00_delete_android");
		ibDelete.setImageDrawable(ibDeleteDrawable);
		fitButtonToHeader(ibDelete);
	}


	/**
	 * ヘッダ枠の「保存」ボタンの描画処理
	 */
	private void setSaveButton() {

		ImageButton ibSave = (ImageButton)findViewById(getViewId("ib_saveBtn"));
		Drawable ibSaveDrawable = resourceHelper.getDrawable("x00_00_save_android");
		ibSave.setImageDrawable(ibSaveDrawable);
		fitButtonToHeader(ibSave);

		// A photo_save_type of "0" hides the button but keeps its space in the header, since
		// INVISIBLE still takes part in layout.
		if("0".equals(resourceHelper.getResourceString("photo_save_type"))){
			ibSave.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * システムUIを目立たない表示にします。
	 * (API14以上でのみ実行される)
	 *
	 */
	@TargetApi(14)
	private void setLowProfileUi() {
		 ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).setSystemUiVisibility(
				 View.SYSTEM_UI_FLAG_LOW_PROFILE
		 );
	}


	/**
	 * データのバージョンが古い場合、ダウンロードを再開します。<br/>
	 */
	private void checkPendingDownload() {

		LoadDataManager manager = LoadDataManager.getInstance();
		// Compares the version the loader records with the app's version code; when the loader
		// judges them out of date, loading starts again for this activity.
		if(manager.isNewVersion(manager.getCurrentVersion(),
				SgpConfig.getInstance(getApplicationContext()).getVersionCode())) {
			manager.startLoad(this);
		}
	}


	/**
	 * すでにシナリオを読み込んでいるかどうかを返します。<br/>
	 *
	 * @return true: シナリオ読み込んでいる
	 */
	private boolean isScenarioLoaded() {
		// Playback counts as loaded when the skip settings report a story to resume.
		return SkipSettings.getInstance().isResumeStory();
    }


	/**
	 * ビットマップをキャッシュから強制的に解放します。<br/>
	 *
	 * @param bitmap ビットマップ
	 */
    private final void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}


	/**
	 * ドローアブルをキャッシュから強制的に解放します。<br/>
	 *
	 * @param drawable ドローアブル
	 */
    private final void recycleDrawable(Drawable drawable) {
		if (drawable != null) {
			// The cast assumes a BitmapDrawable; any other non-null Drawable type would throw
			// ClassCastException here.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			recycleBitmap(bd.getBitmap());
		}
	}


	/**
	 * 画面のレイアウト(ビュー)をキャッシュから強制的に解放します。<br/>
	 * 子ビューを再帰的に解放します。
	 *
	 * @param view ビュー
	 */
    private final void recycleView(View view) {
		if (view != null) {
			// Clearing the background's callback keeps the drawable from pointing back at the view
			// being torn down.
			Drawable backdrawable = view.getBackground();
			if (backdrawable != null) {
				backdrawable.setCallback(null);
			}

			if (view instanceof ImageButton) {
				ImageButton ib = (ImageButton)view;
				ib.setImageDrawable(null);
				recycleDrawable(ib.getDrawable());

			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				iv.setImageDrawable(null);
				recycleDrawable(iv.getDrawable());

			} else if (view instanceof SeekBar) {
				SeekBar sb = (SeekBar) view;
				sb.setProgressDrawable(null);
				sb.setThumb(null);
				recycleDrawable(sb.getProgressDrawable());

			} else if (view instanceof TextView) {
				TextView tv = (TextView)view;
				tv.setBackgroundDrawable(null);
				recycleDrawable(tv.getBackground());

			} else if (view instanceof Button) {
				Button button = (Button)view;
				button.setBackgroundDrawable(null);
				recycleDrawable(button.getBackground());
			}

			// Every view, whatever its type, loses its background before any children are visited.
			view.setBackgroundDrawable(null);

			// Children are walked depth first through recursion, so the whole tree below the given
			// view is handled.
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int size = vg.getChildCount();

				for (int i = 0; i < size; i++) {
					recycleView(vg.getChildAt(i));
				}
			}
		}
	}


	/**
	 * ヘッダへのボタンの合わせ込み処理
	 *
	 * @param ib ボタン
	 */
	private void fitButtonToHeader(ImageButton ib) {

		// The button's image must be set before this call, since its intrinsic size drives the
		// width.
		int ibDrawableW = ib.getDrawable().getIntrinsicWidth();
		int ibDrawableH = ib.getDrawable().getIntrinsicHeight();
		Drawable headerDrawable = resourceHelper.getDrawable("x00_00_header_android");
		int screenWidth = SgpUtility.getDisplayWidth(activity);
		// Repeats the header height calculation of setHeaderImage so the button height matches the
		// header exactly.
		float imageRate = (1f * screenWidth)/headerDrawable.getIntrinsicWidth();
		int headerDrawableH = (int)(headerDrawable.getIntrinsicHeight() * imageRate);
		// Button width scales by the same factor as its height to keep the image aspect, e.g.
		// header height 112 with an 80x60 image gives 112/60 ≈ 1.867 and a width of 149.
		float buttonHeightRate = (1f * headerDrawableH)/ibDrawableH;
		float buttonWidthRate = buttonHeightRate;
		int scaledButtonWidth = (int)(ibDrawableW * buttonWidthRate);
		
		ViewGroup.LayoutParams layoutParams = ib.getLayoutParams();
		layoutParams.height = headerDrawableH;
		layoutParams.width = scaledButtonWidth;
	}


	/**
	 * クリエイターズルームが利用可能かどうかを返します。
	 * @param context アプリケーションのコンテキスト
	 * @return 利用可能: true, 利用不可能: false
	 */
	public static boolean isMcwType(Context context) {

		// Only the exact string "1" enables it; null or any other value gives false.
		return "1".equals(SgpConfig.getInstance(context).getResourceString("mcw_type"));
	}


	/**
	 * サウンドありかなしかを判断します。
	 * @param context アプリケーションのコンテキスト
	 * @return true: サウンドあり, false: サウンドなし
	 */
	public static boolean isSoundType(Context context) {

		// Same rule as isSoundEnabled but usable without an activity, through the config singleton
		// for the given context.
		return "1".equals(SgpConfig.getInstance(context).getResourceString("sound_type"));
	}


	/**
	 * プロローグでキャラ表示が可能かどうかを判断します。
	 * @param context アプリケーションのコンテキスト
	 * @return 表示可能: true, 表示不可能: false
	 */
	public static boolean isPrologueCharaDisplay(Context context) {

		SgpConfig sgpConfig = SgpConfig.getInstance(context);
		String role = sgpConfig.getResourceString("prologue_chara_display");

		sgpConfig.logDebug("BaseActivity.isPrologueCharaDisplayType(context)",
				"prologue_chara_display: " + role);
		// A missing setting counts as true; otherwise Boolean.parseBoolean gives true only for
		// "true" in any case, so values like "1" give false.
		return (role == null) ? true : Boolean.parseBoolean(role);
	}


	/**
	 * ヘッダのボタン横のタイトルを描画する
	 *
	 * @param strCode ストリングコード
	 * @param formatArgs 文字列に代入する変数値
	 */
	protected void setTitleText(String strCode, Object[] formatArgs) {

		TextView tvTitle = (TextView)findViewById(getViewId("tv_pagetitle"));
		// Size is in raw pixels from getTitleTextSize, so it tracks the display width rather than
		// the user's font scale.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());

		if (formatArgs == null) {
			tvTitle.setText(resourceHelper.getResourceString(strCode));
		} else {
			String baseStr = resourceHelper.getResourceString(strCode);
			// The resource string must hold format specifiers matching formatArgs; a mismatch
			// makes String.format throw.
			String formattedStr = String.format(baseStr, formatArgs);
			tvTitle.setText(formattedStr);
		}
		// The color comes from a string-backed color resource through getColor below.
		tvTitle.setTextColor(getColor("header_title_color"));
	}


	/**
	 * 文字列をUTF-8にエンコードします。
	 *
	 * @param target エンコード対象文字列
	 * @return エンコード後文字列
	 * @throws UnsupportedEncodingException サポート対象外のエンコードのとき
	 */
	public static String encodeUtf8(final String target) throws UnsupportedEncodingException {

		// URLEncoder produces form encoding, so spaces become "+" and non-ASCII characters become
		// percent-escaped UTF-8 bytes.
		return URLEncoder.encode(target, "UTF-8");
	}


	private void showContinueDialog(final String scenario) {

		// Offers the two choices of createContinueView, with cancel as the only dialog button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm");
		builder.setView(createContinueView(scenario));
		builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(this));
		// Kept in the field so other code can dismiss it after a choice is made.
		this.dialog = builder.create();
		this.dialog.show();
	}

	/**
	 * Holds the dialog last shown by showContinueDialog; null until then.
	 */
	AlertDialog dialog;


	private View createContinueView(final String scenario) {

		// Builds a vertical, centred column whose two buttons each span its full width.
		LinearLayout parent = new LinearLayout(this);
		Button continuePlay = new Button(this);
		Button retryPlay = new Button(this);
		parent.addView(continuePlay);
		parent.addView(retryPlay);

		parent.setGravity(Gravity.CENTER);
		parent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams parentParame = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(parentParame);

		continuePlay.setText("Continue");
		LinearLayout.LayoutParams continuePlayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		continuePlay.setLayoutParams(continuePlayParams);
		// Continue keeps the saved playback state, while the replay button's listener is handed
		// the same scenario for a fresh start.
		continuePlay.setOnClickListener(new ConfirmClickListener(this, scenario));

		retryPlay.setText("Replay from Ch.1");
		LinearLayout.LayoutParams retryPlayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		retryPlay.setLayoutParams(retryPlayParams);
		retryPlay.setOnClickListener(new ConfirmAndRetryListener(this, scenario));

		return parent;

	}

	private void showOverwriteDialog(String scenario) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AppPreferences prefs = AppPreferences.getInstance();
		String displayedCharaAdvMsg;
		// Chapter "0" gets no chapter line; its character line also depends on prologue character
		// display. E.g. chapter "3" yields a character line, a title line and " Chapter: 3" below
		// the confirmation text.
		if (prefs.getDefaultString(PrefKeys.KEY_CHAPTER_NO)
				.equals("0")) {
			// チャプターが"0"の場合
			if (isPrologueCharaShown()) {
				//キャラクター表示するモードの場合
				displayedCharaAdvMsg =
					String.format(" %s\n %s",
						prefs.getDefaultString("NOW_ADV_CHARACTER"),
						prefs.getDefaultString(PrefKeys.EPISODE_TITLE));
			} else {
				//キャラクター表示しないモードの場合
				displayedCharaAdvMsg =
						String.format("%s",
								prefs.getDefaultString(PrefKeys.EPISODE_TITLE));
			}
		} else {
			// それ以外の場合はチャプターも表示する
			displayedCharaAdvMsg =
				String.format(" %s\n %s\n Chapter: %s",
					prefs.getDefaultString("NOW_ADV_CHARACTER"),
					prefs.getDefaultString(PrefKeys.EPISODE_TITLE),
					prefs.getDefaultString(PrefKeys.KEY_CHAPTER_NO));
		}
		// The message is the confirmation text, a blank line, then the summary of the story being
		// replaced.
		builder.setMessage(
				resourceHelper.getResourceString("dialog_msg_overwhite_confirm")
						+ "\n\n"
						+ displayedCharaAdvMsg);

		builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
		// OK goes through ConfirmDialogListener with the new scenario; cancel leaves the current
		// state alone.
		builder.setPositiveButton(android.R.string.ok, new ConfirmDialogListener(this, scenario));
		builder.create().show();
	}


	/**
	 * Twitter投稿メッセージを生成します。
	 *
	 * @param url コード
	 * @return Twitterメッセージ
	 */
	private String buildTwitterText(final String url) {
		// The format takes the share URL first and the download URL second, in that order.
		return String.format(resourceHelper.getResourceString("share_twitter_submit_text_format"),
				url, resourceHelper.getResourceString("share_download_url"));
	}


	/**
	 * メール本文を生成します。
	 *
	 * @param url コード
	 * @return メール本文
	 */
	private String buildMailText(final String url) {
		// Uses the same argument order as buildTwitterText: share URL, then download URL.
		return String.format(resourceHelper.getResourceString("share_mail_text_format"),
				url, resourceHelper.getResourceString("share_download_url"));
	}


	/**
	 * 画面のタイトル文字サイズを返します。
	 *
	 * @return 画面のタイトル文字サイズ
	 */
	public float getTitleTextSize() {

		// One twentieth of the display width, truncated: a 720-pixel width gives 36.
		return (int)(SgpUtility.getDisplayWidth(this) * 1f / 20f);
	}


	/**
	 * 画面幅に合わせてスケーリングした余白を返します。
	 *
	 * @return スケーリングされた余白
	 */
	protected int getScaledPadding() {

		// Scales a 2-pixel padding from a 320-pixel base and rounds half up: a 720-pixel width
		// gives 4.5 + 0.5, so 5.
		return (int)(1f * SgpUtility.getDisplayWidth(getApplicationContext()) * 2f / 320f + 0.5);
	}


	/**
	 * facebookの「いいね」用ページを開きます。
	 */
	public void openFacebookLike() {
		// If no installed app can open the URL, a message is shown instead of the exception
		// reaching the caller.
		try {
			Uri uri = Uri.parse(resourceHelper.getResourceString("share_facebook_like"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SgpUtility.showMessage(activity, resourceHelper.getResourceString("dialog_msg_invite_call_facebook_error"));
		}
	}


	/**
	 * facebookのトップページを開きます。
	 */
	public void openFacebookTop() {

	    try {
			Uri uri = Uri.parse(resourceHelper.getResourceString("share_facebook_top"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
	    } catch (ActivityNotFoundException e) {
			SgpUtility.showMessage(activity, resourceHelper.getResourceString("dialog_msg_invite_call_facebook_error"));
	    }
	}


	/**
	 * twitterへの投稿画面を開きます。
	 */
	public void shareOnTwitter() {

		try {
			// The text is built first, then URL-encoded as a whole, then placed into the submit
			// URL format as its single argument.
			String twitterText = buildTwitterText(getShareUrl());
			String encodedText = encodeUtf8(twitterText);

			String finalUrl = String.format(
					resourceHelper.getResourceString("share_twitter_submit_url_format"),
					encodedText);
			Uri uri = Uri.parse(finalUrl);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so this branch is not expected in
			// practice.
			SgpUtility.showMessage(activity, resourceHelper.getResourceString("dialog_msg_invite_unkonwn_error"));

		} catch (ActivityNotFoundException e) {
			SgpUtility.showMessage(activity, resourceHelper.getResourceString("dialog_msg_invite_call_twitter_error"));
		}
	}


	/**
	 * 端末の持つメール投稿画面を開きます。
	 */
	public void shareByMail() {

		try {
			// A bare mailto: URI with ACTION_SENDTO limits the chooser to email apps; subject and
			// body travel as extras.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, resourceHelper.getResourceString("share_mail_subject"));
			intent.putExtra(Intent.EXTRA_TEXT, buildMailText(getShareUrl()));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			SgpUtility.showMessage(activity, resourceHelper.getResourceString("dialog_msg_invite_call_mailer_error"));
		}
	}


	/**
	 * SDカードのデータディレクトリのパスを返却します。
	 *
	 * @return path SDカードのデータディレクトリのパス
	 */
	public String getDataDirPath(){

		//SDカードパスを取得
        String path = activity.getAppBean().getSdCardPath() + "/";
        activity.logDebug("getSDCardPath : " + path);
		// Result is the SD card path, a slash, the package name and the data suffix constant.
		return path + getPackageName() + PathConstants.DATA_DIR_SUFFIX;
	}

	
	/**
	 * 招待メールに記載するURLを取得します。
	 *
	 * @return 招待メールに記載するURL
	 */
	public String getShareUrl() {

		String customUrl = AppSession.getCustomShareUrl();
		// A custom URL from the session wins whenever it is non-empty; null or empty falls back to
		// the invite code.
		if (customUrl == null || customUrl.length() == 0) {
			return SkipSettings.getInstance().getInviteCode();
		} else {
			return customUrl;
		}
	}


	/**
	 * 画面幅を指定値で割ったサイズを返します。
	 *
	 * @param fontSize 除数
	 * @return スケーリングされたサイズ
	 */
	public float getScaledSize(int fontSize) {

		// Divides the display width and truncates, e.g. 720/24 gives 30; a divisor of 0 yields
		// infinity, which the int cast turns into Integer.MAX_VALUE.
		float imageRate = (1f * SgpUtility.getDisplayWidth(this))/fontSize;
		int scaledSize = (int)(imageRate);
		return scaledSize;
	}

	
	/**
	 * ドローアブルを画面に合わせて描画して返します。
	 * @param drawableId 画像ID
	 * @param size 設定サイズ
	 * @return 変更後ドローアブル
	 */
	protected Drawable getScaledDrawable(String drawableId, int size) {

		Drawable d = resourceHelper.getDrawable(drawableId);
		// Height is fixed to size and width follows the image aspect, e.g. size 40 with an 80x20
		// image gives a rate of 2 and bounds of 160x40.
		float imageRate = (1f * size)/d.getIntrinsicHeight();
		int scaledWidth = (int)(imageRate * d.getIntrinsicWidth());
		int scaledHeight = size;
		// Sets bounds, which compound drawables on a TextView need; the drawable itself is
		// returned, not a copy made here.
		d.setBounds(0, 0, scaledWidth, scaledHeight);

		return d;
	}


	/**
	 * 表示用アドベンチャー名を組み立てて返します。
	 *
	 * @param episode エピソードデータをもつクラス
	 * @return 表示用アドベンチャー名
	 */
	public String getDisplayName(final Episode episode) {

		// MCW有効のとき、またはプロローグでキャラ表示しない隠し話のときはタイトルのみを返す
		if (isMcwEnabled() ||
			(episode.isHiddenChapter() && !isPrologueCharaShown())) {
			// Hidden chapters show only the title when prologue characters are not displayed, and
			// creators' room mode always shows only the title.
			return episode.getTitle();
		}

		// Otherwise the number and title are joined by one space, e.g. number 3 and title "Dawn"
		// give "3 Dawn".
		return new StringBuilder().append(episode.getNumber()).append(" ").append(episode.getTitle()).toString();
	}

	
	/**
	 * レイアウト配置を変更します。<br/>
	 * 画面サイズに合わせてスケーリングが行われます。
	 * @param view 変更したいコンポーネント
	 * @param basewidth 基準サイズ(横)
	 * @param baseheight 基準サイズ(縦)
	 * @param margins 余白 left, top, right, bottom
	 */
	public void setViewLayoutWithMargins(View view, int basewidth, int baseheight, int[] margins) {
		
		// viewが設定されている場合
		if (view != null) {
			
			// 配列の要素が4つかチェック
			if (margins.length == 4) {
	
				try {
					
					// Width, height and all four margins pass through getScaledPx, so they are
					// given in 320-pixel-base units; new LinearLayout params replace whatever the
					// view had.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							getScaledPx(basewidth), 
							getScaledPx(baseheight));
	
					layoutParams.setMargins(
							getScaledPx(margins[0]), 
							getScaledPx(margins[1]),
							getScaledPx(margins[2]), 
							getScaledPx(margins[3]));
					
					view.setLayoutParams(layoutParams);
					
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 余白を変更します。
	 * @param view 変更したいコンポーネント
	 * @param margins 余白 left, top, right, bottom
	 */
	public void setViewMargins(View view, int[] margins) {
		
		// viewが設定されている場合
		if (view != null) {
			
			// 配列の要素が4つかチェック
			if (margins.length == 4) {
	
				try {
					
					// Edits the view's current params in place; the cast throws when the parent is
					// not a LinearLayout, and that case is caught and logged below.
					LinearLayout.LayoutParams layoutParams = 
							(LinearLayout.LayoutParams)view.getLayoutParams();
	
					layoutParams.setMargins(
							getScaledPx(margins[0]), 
							getScaledPx(margins[1]),
							getScaledPx(margins[2]), 
							getScaledPx(margins[3]));
					
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * EditText のレイアウト配置を変更します。<br/>
	 * 画面サイズに合わせてスケーリングが行われます。
	 * @param editText 変更したいEditText コンポーネント
	 */
	public void setEditTextMargins(EditText editText) {
		
		// EditTextが設定されていない場合は何もしない
		if (editText == null) {
			return;
		}

		// 余白を計算
		float rate = 0.08125f;
		// Margin is 8.125% of the display width, rounded: 720 gives 58.5 + 0.5, so 59, and the
		// side margins then become 71.
		int margin = (int) (1f * SgpUtility.getDisplayWidth(getApplicationContext()) * rate + 0.5);
		
		try {
			
			LinearLayout.LayoutParams layoutParams = 
					(LinearLayout.LayoutParams)editText.getLayoutParams();

			// Both sides get the same margin plus a fixed 12 pixels.
			layoutParams.leftMargin = margin + 12;
			layoutParams.rightMargin = margin + 12;
			editText.setLayoutParams(layoutParams);
			
		} catch (ClassCastException e) {
		}
	}
	
	
	/**
	 * ImageView の配置を指定のサイズ、解像度に合わせて変更します。<br/>
	 * ImageViewに設定されているDrawableの横サイズから縦サイズを計算します。
	 * @param imageView 変更したいコンポーネント
	 * @param imgDrawable サイズ計算の対象となるDrawable
	 * @param basewidth 基準サイズ(横)
	 */
	public void setImageLayout(
			ImageView imageView, 	// イメージビュー
			Drawable imgDrawable,	// Drawable
			int basewidth) {		// 基準サイズ(横)
		
		// Delegates with a 5-pixel margin on each side and centre gravity, both given in raw
		// pixels rather than scaled.
		setImageLayoutWithMargins(
				imageView, 
				imgDrawable, 
				basewidth, 
				new Integer[] { 5, 5, 5, 5 });	// 余白 (left, top, right, bottom)

	}

	
	/**
	 * ImageView の配置を指定のサイズ、解像度に合わせて余白つきで変更します。<br/>
	 * ImageViewに設定されているDrawableの横サイズから縦サイズを計算します。
	 * @param imageView 変更したいコンポーネント
	 * @param imgDrawable サイズ計算の対象となるDrawable
	 * @param basewidth 基準サイズ(横)
	 * @param margins 余白 (left, top, right, bottom)
	 */
	public void setImageLayoutWithMargins(
			ImageView imageView, 	// イメージビュー
			Drawable imgDrawable,	// Drawable
			int basewidth, 			// 基準サイズ(横)
			Integer[] margins) {	// 余白 (left, top, right, bottom)
		
		setImageLayoutFull(imageView, imgDrawable, basewidth, margins, Gravity.CENTER);
		
	}
	
	
	/**
	 * ImageView の配置を指定のサイズ、解像度に合わせて余白つきで変更します。<br/>
	 * ImageViewに設定されているDrawableの横サイズから縦サイズを計算します。
	 * @param imageView 変更したいコンポーネント
	 * @param imgDrawable サイズ計算の対象となるDrawable
	 * @param basewidth 基準サイズ(横)
	 * @param margins 余白 (left, top, right, bottom)
	 * @param gravityValue 配置
	 */
	public void setImageLayoutFull(
			ImageView imageView, 	// イメージビュー
			Drawable imgDrawable,	// Drawable
			int basewidth, 			// 基準サイズ(横)
			Integer[] margins,		// 余白 (left, top, right, bottom)
            int gravityValue) {		// 配置
		
		// Null inputs return quietly, leaving the view's layout unchanged.
		if (imageView == null || imgDrawable == null || margins == null) {
			return;
		}
		
		// 対象サイズの比率
		float imgRate = (1f * basewidth)/imgDrawable.getIntrinsicWidth();
		
		// イメージの高さ計算
		int imageHeight = (int)(imgRate * imgDrawable.getIntrinsicHeight() + 0.5);
		
		// 余白チェック
		if (margins.length != 4) {
			// A margin array of any length other than four leaves the view unchanged.
			return;
		}
		
		try {
			
			// レイアウト
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(basewidth, imageHeight);
			// 余白
			layoutParams.setMargins(								
					margins[0], 
					margins[1], 
					margins[2], 
					margins[3]);
			// 配置
			layoutParams.gravity = gravityValue;

			imageView.setLayoutParams(layoutParams);
			
		} catch (ClassCastException e) {
		}
	}
	
	
	/**
	 * シナリオ開始処理。<br/>
	 * シナリオ再生中であれば確認ダイアログを表示し、そうでなければ開始します。
	 * @param scenario シナリオ
	 * @param isDeterminedScenarioIdentical trueのとき常に上書き確認を行う
	 */
	public void startScenarioOrDialog(final String scenario, final boolean isDeterminedScenarioIdentical) {

		// シナリオが読み込まれている場合
		if (isScenarioLoaded()) {

			if (!isDeterminedScenarioIdentical) {

				// 前回と同じシナリオなら、続きから or はじめから
				if (scenario.equals(AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_DB_FILE_PATH))) {
		    		showContinueDialog(scenario);

				// 上書き確認
				} else {
		    		showOverwriteDialog(scenario);
		    	}
			// 上書き確認
			} else {
	    		showOverwriteDialog(scenario);
			}
		// シナリオが読み込まれていない場合
		} else {
			// No story in progress, so saved playback state is cleared before StartActivity opens
			// the new scenario directly.
			resetSavedPrefs();
			startStartActivityWith(scenario);
		}
	}

	
	/**
	 * ヘッダ枠を設定します。
	 * @param strCode ストリングコード
	 * @param formatArgs 文字列に代入する変数値
	 */
	protected void setupHeaderScreen(String strCode, Object[] formatArgs) {

		// ヘッダ枠の画像
		setHeaderImage();
		// Draws only the header image and title; no header buttons are configured by this variant.
		setTitleText(strCode, formatArgs);
	}

	
	/**
	 * 指定した文字列が名前の文字列として問題ないかどうか検証する。<br/>
	 * 
	 * @param lastName 苗字
	 * @param firstName 下の名前
	 * @return true: 検証OK / false: 検証NG
	 */
	public boolean isValidNameLength(String lastName, String firstName) {

		// Each name must hold 1 to 10 UTF-16 characters; an empty or an 11-character part fails,
		// and a null argument throws.
		return (lastName.length() <= 10 && lastName.length() >= 1) &&
		   (firstName.length() <= 10 && firstName.length() >= 1);
	}
	

	/**
	 * 画面サイズに合わせて比率を計算して返します。
	 * @param basevalue 基準サイズ
	 * @return スケーリングされたサイズ
	 */
	public int getScaledPx(int basevalue) {
		
		// Scales a length given for a 320-pixel-wide screen and rounds half up: base 10 on a
		// 720-pixel display gives 22.5 + 0.5, so 23.
		return (int)(SgpUtility.getDisplayWidth(this) * (1f * basevalue) / 320 + 0.5);
	}
	

	
	/**
	 * EditText の レイアウト配置を変更します。<br/>
	 * 画面サイズに合わせてスケーリングが行われます。
	 * @param editText 変更したいEditText コンポーネント
	 */
	public void setEditTextLeftMargin(EditText editText) {
		
		// EditTextが設定されていない場合は何もしない
		if (editText == null) {
			return;
		}

		// 余白を計算
		float rate = 0.08125f;
		// Same 8.125% margin as setEditTextMargins, applied only on the left.
		int margin = (int) (1f * SgpUtility.getDisplayWidth(getApplicationContext()) * rate + 0.5);
		
		try {
			
			LinearLayout.LayoutParams layoutParams = 
					(LinearLayout.LayoutParams)editText.getLayoutParams();

			layoutParams.leftMargin = margin + 12;
			editText.setLayoutParams(layoutParams);
			
		} catch (ClassCastException e) {
		}
	}


	/**
	 * 背景、ヘッダエリア、タイトルなどを設定します。
	 * @param strCode ストリングコード
	 * @param formatArgs 文字列に代入する変数値
	 */
	protected void setupScreenWithDummy(String strCode, Object[] formatArgs) {

		// タイトル文字列
		setTitleText(strCode, formatArgs);

		// 戻るボタン
		setBackButton();

		// ダミー
		ImageButton dummy = (ImageButton)findViewById(getViewId("ib_dummyBtn"));
		// The dummy button gets the back image so it takes the same width, which keeps the title
		// centred between two equal buttons.
		Drawable dummyDrawable = resourceHelper.getDrawable("x00_00_back_android");
		dummy.setImageDrawable(dummyDrawable);
		fitButtonToHeader(dummy);

		// ヘッダ枠の画像
		setHeaderImage();
	}


	 /**
	  * テキストサイズからフォントの高さを計算する。<br/>
	  * @param basevalue サイズ
	  * @return フォント高さ
	  */
	public float getTextHeight(int basevalue) {

		// スケーリング後の文字サイズ
		float textSizePx = getScaledPx(basevalue);
		
	    // A fresh SERIF paint is measured at its own default text size only to get the font's
	    // proportions.
	    Paint p = new Paint();
	    p.setAntiAlias(true);
	    p.setTypeface(Typeface.SERIF);
	    
	    // フォントの高さ
	    float fontHeight = p.descent()-p.ascent();
	    
	    // Scales the target size by the ratio of full line height to ascent, so the paint's own
	    // size cancels out; e.g. ascent -10 and descent 3 give 13/10, and a scaled size of 23
	    // yields 29.9.
	    return textSizePx / -p.ascent() * fontHeight;
	}	
	
	
	/**
	 * ヘッダ、背景、タイトルなどを設定します。
	 * @param strCode ストリングコード
	 * @param formatArgs 文字列に代入する変数値
	 */
	protected void setupScreenWithDelete(String strCode, Object[] formatArgs) {

		// ヘッダ枠の画像
		setHeaderImage();
		setTitleText(strCode, formatArgs);

		// 戻るボタン
		setBackButton();

		// 削除ボタン
		setDeleteButton();
	}

	
	/**
	 * ビューのリソースIDを名前から取得して返す。
	 * @param viewId ビューID名
	 * @return 整数型のID
	 */
	public int getViewId(String viewId) {
		
		// Resolves the name to an id of type "id" at run time, so a wrong name only shows up when
		// the view lookup fails.
		return resourceHelper.getIdentifier(viewId, "id");
	}
	

	/**
	 * 背景、ヘッダエリア、タイトルなどを設定します。
	 * @param strCode ストリングコード
	 * @param formatArgs 文字列に代入する変数値
	 */
	protected void setupScreenWithSave(String strCode, Object[] formatArgs) {

		// ヘッダ枠の画像
		setHeaderImage();
		setTitleText(strCode, formatArgs);

		// 戻るボタン
		setBackButton();

		// 保存ボタン
		setSaveButton();
	}


	/**
	 * 戻るキーを離したときは onBack を呼び出します。
	 * @param ev イベント
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {

		boolean b = true;

		// Only the release of the back key is intercepted; the press and every other key go to the
		// normal dispatch.
		if ((ev.getKeyCode() == KeyEvent.KEYCODE_BACK) && (ev.getAction() == KeyEvent.ACTION_UP)) {
			b = false;
			// onBack runs with a null view, and false is returned for the handled key.
			onBack(null);
		} else {
			b = super.dispatchKeyEvent(ev);
		}

		return b;
	}


	/**
	 * Created in onCreate from the listener below; until then it is null and touches dispatch
	 * normally.
	 */
	GestureDetector gestureDetector;
	GestureDetector.OnGestureListener gestureListener =
			new GestureHandler(this);


	/**
	 * タッチイベントをジェスチャ検出に渡します。<br/>
	 * ジェスチャ検出がイベントを処理したときのみ通常の処理を行います。<br/>
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// Touches reach the views only when the detector reports the event as handled;
			// otherwise the event is dropped and false returned.
			if(gestureDetector.onTouchEvent(ev)) {
				return super.dispatchTouchEvent(ev);
			}
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 整数型のdrawable IDを取得します。
	 * @param drawable  drawable名称
	 * @return 整数型のdrawable ID
	 */
	public int getDrawableId(String drawable) {

		return resourceHelper.getIdentifier(drawable, "drawable");
	}
	

	/**
	 * color リソースから色コードに変換、取得します。
	 * @param colorName  color名称
	 * @return 色コード
	 */
	public int getColor(String colorName) {

		int colorId = resourceHelper.getIdentifier(colorName, "color");
		// The color resource is read as a string, so it must be in a form Color.parseColor accepts
		// such as "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException.
		String strColor = getString(colorId);
		
		return Color.parseColor(strColor);
	}

	
	@Override
	protected void confirmExit() {

		// Replaces the base exit confirmation with a dialog whose answer goes to
		// MyPageExitDialogListener.
		SgpUtility.showConfirmDialog(this, new MyPageExitDialogListener(this),
				resourceHelper.getResourceString("SGP_MSG_CONFIRM_EXIT"));
	}

	
	/**
	 * DBロードしてシナリオリスト取得して返す。<br/>
	 * @param scenariopath シナリオDBパス
	 */
	public List<String> loadScenarioList(String scenariopath) {

		// 既に読み込んでいる場合は、一度接続を閉じる
		if (StillDatabaseManager.getInstance() != null) {
			// Any open still-image database is closed before the singleton is set up again on the
			// new path, so only one connection stays open.
			StillDatabaseManager.getInstance().close();
		}
		StillDatabaseManager.init(
				getApplicationContext(), scenariopath);
		
		// Reads from the instance just created by init, not the one closed above.
		return StillDatabaseManager.getInstance().listEventFiles();
	
	}	


	/**
	 * アプリを終了します。<br/>
	 */
	@Override
	public void exitApp() {

		// Cleanup of preferences, loader and BGM comes before the task is moved back and the
		// process is ended.
		prepareExit();
		// プレファレンスのリソース開放
		AppPreferences.getInstance().release();
		// ローダーのリソース開放
		LoadDataManager.getInstance().reset();
		BgmManager.getInstance().reset();
		moveTaskToBack(true);
		Process.killProcess(Process.myPid());
		System.gc();

		finish();

	}


	/**
	 * DBロードしてシナリオリスト取得して返す。<br/>
	 * @param scenariopath シナリオDBパス
	 */
	public List<String> loadAlbumList(String scenariopath) {

		// 既に読み込んでいる場合は、一度接続を閉じる
		if (StillDatabaseManager.getInstance() != null) {
			StillDatabaseManager.getInstance().close();
		}
		StillDatabaseManager.init(getApplicationContext(), scenariopath);

		// Same reopen sequence as loadScenarioList, but returns the album file list.
		return StillDatabaseManager.getInstance().listAlbumFiles();
	}	


	/**
	 * 名が禁止ワードでないかを判断します。
	 * @param id 名
	 * @return 禁止ワードであればfalseを返す
	 */
	public boolean isNotFirstNameNgWord(String id) {
		
		// Comparison uses each list element's toString, so the word list may hold any objects with
		// readable text.
		List<String> ngWords = LoadDataManager.getInstance().getFirstNameNgWords();

		for (int i = 0; i < ngWords.size(); i++) {
			String ngWord = ngWords.get(i).toString();
			// The match ignores case. The method returns false as soon as the name is found and true
			// otherwise, which includes an empty word list.
			if (ngWord.compareToIgnoreCase(id)==0) {
				return false;
			}
		}
	    
		return true;
	}	

	
	/**
	 * 姓が禁止ワードでないかを判断します。
	 * @param id 姓
	 * @return 禁止ワードであればfalseを返す
	 */
	public boolean isNotLastNameNgWord(String id) {
		
		List<String> ngWords = LoadDataManager.getInstance().getLastNameNgWords();

		for (int i = 0; i < ngWords.size(); i++) {
			String ngWord = ngWords.get(i).toString();
			// The match ignores case. The method returns false when the name is among the last name
			// NG words and true otherwise.
			if (ngWord.compareToIgnoreCase(id)==0) {
				return false;
			}
		}
	    
		return true;
	}	
	
	
	/**
	 * 画面下のボタンを設定します。<br/>
	 * layoutの背景、ボタンのアイコン
	 */
	protected void setNavigationButtons() {
		
		// The footer needs a LinearLayout with this id and three image buttons in the current
		// layout.
		LinearLayout controlPanel = (LinearLayout)findViewById(getViewId("layout_navibutton"));
		Drawable drawable = resourceHelper.getDrawable("x00_00_footer");
		controlPanel.setBackgroundDrawable(drawable);

		// 購入
		ImageButton navigationBuyImages = (ImageButton)findViewById(getViewId("ib_buyStoryBtn"));
		// Selector drawables let each button show its pressed state without extra code.
		Drawable navigationBuyImagesDrawable = resourceHelper.getDrawable("navigation_f_buystory_selector");
		navigationBuyImages.setImageDrawable(navigationBuyImagesDrawable);

		// マイページ
		ImageButton navigationMypageImages = (ImageButton)findViewById(getViewId("ib_mypageBtn"));
		Drawable navigationMypageImagesDrawable = resourceHelper.getDrawable("navigation_f_mypage_selector");
		navigationMypageImages.setImageDrawable(navigationMypageImagesDrawable);

		// メニュー
		ImageButton navigationMenuImages = (ImageButton)findViewById(getViewId("ib_menuBtn"));
		Drawable navigationMenuImagesDrawable = resourceHelper.getDrawable("navigation_f_menu_selector");
		navigationMenuImages.setImageDrawable(navigationMenuImagesDrawable);
	}


	/**
	 * 指定した database を使って StartActivity へ遷移します。
	 * @param databasepath 遷移させたい database のファイルパス
	 */
	public void startStartActivityWith(String databasepath) {
		Intent intent = new Intent(getApplication(), StartActivity.class);
		if (databasepath != null) {
			// DB_NAME is the last segment after splitting on "/", e.g. "/sdcard/app/story.db"
			// gives "story.db"; a null path starts nothing.
			intent.putExtra("DB_NAME", databasepath.split("/")[databasepath.split("/").length - 1]);
			intent.putExtra("db_file_path", databasepath);
			File file = new File(databasepath);
			// The debug lines record whether the database file exists and can be read and written
			// before the screen opens.
			logDebug("ファイルパス                : " + file.getPath());
			logDebug("ファイル存在    : exists()  : " + file.exists());
			logDebug("ファイル読み込み: canRead() : " + file.canRead());
			logDebug("ファイル書き込み: canWrite(): " + file.canWrite());
			startActivity(intent);
		}
	}


	/**
	 * アプリケーション再起動を行います。<br/>
	 * 1秒後に再起動のブロードキャストを送るようアラームを設定します。<br/>
	 */
	public void restartApplication() {
		
		Intent intent = new Intent("com.solrodex.smap.action.REBOOT_APPLICATION");
		// イベント送信先を制限
		// The intent names RebootReceiver (an implicit broadcast reaches no receiver of the
		// manifest); the scheme is the package name, as its filter gives.
		intent.setClass(getApplicationContext(), RebootReceiver.class);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getPackageName());
		// データをセット
		intent.setData(builder.build());

		// インテントを発行
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 
				0, 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The alarm fires 1000 ms from now; FLAG_CANCEL_CURRENT replaces a pending one with the
		// same request code, so repeated calls keep one alarm.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, 1000);
		
		AlarmManager alarmManager = 
				(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, 
				calendar.getTimeInMillis(), pendingIntent);

		// Clears the transition flag so the restarted app does not treat its first screen as an
		// illegal transition.
		AppPreferences.initialize(this).setIllegalTransition(false);
	}

	
	/**
	 * @param databasepath 遷移させたい database のファイルパス
	 */
	public void restartWithPath(String databasepath) {

		// Opens StartActivity first and then closes this screen, so it leaves the back stack.
		startStartActivityWith(databasepath);
		finish();
	}


	public boolean isFirstStarting() {

		final String prefName = "isFirstStarting";
        AppPreferences prefs = AppPreferences.initialize(this);
		// Absent values default to "true", so a fresh install counts as first start until the key
		// holds something else.
		return Boolean.parseBoolean(prefs.getDefaultStringOr(prefName, "true"));
	}


	public boolean isCommonPrologueDone() {

		final String prefName = "isCommonPrologue";

		AppPreferences prefs = AppPreferences.initialize(this);
		// Defaults to "false"; only a stored "true", in any case, marks the common prologue as
		// done.
		return Boolean.parseBoolean(prefs.getDefaultStringOr(prefName, "false"));
	}

	
	public boolean isLoadingDataDownloaded() {

		final String key = "pref_key_loading_data_downloaded";
		// Defaults to "false" until the key records the loading data as downloaded.
		return Boolean.parseBoolean(AppPreferences.initialize(this).getDefaultStringOr(key, "false"));
	}


	public void onBack(View v) {

		// Clears the transition flag before finishing with RESULT_OK and no result data.
		AppPreferences.getInstance().setIllegalTransition(false);
		finishWithResult(RESULT_OK, null);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// DBを初期化

		if (DatabaseManager.getInstance() == null) {
			// The shared database is set up once per process; later activities reuse the existing
			// instance.
			DatabaseManager.init(getApplicationContext());
		}
		// セッションを開始
		AppSession.init(getApplicationContext());

		// DNSキャッシュの有効期間
		System.setProperty("networkaddress.cache.ttl" , "600");

		BgmManager.getInstance().setContext(this);
		
		// クラス名を取得
		String className = getClass().getName();
		// Class names are compared exactly, so a subclass of one of these screens still gets the
		// default background.
		String openingMovieActivityName = OpeningMovieActivity.class.getName();
		String startActivityName = StartActivity.class.getName();
		String nameRegistrationActivity = NameRegistrationActivity.class.getName();
		String callMyPageActivityName = GoMyPageActivity.class.getName();
		String initialDataLoadActivityName = InitialDataLoadActivity.class.getName();
		
		// デコレーションビューの取得
		View baseView = getWindow().getDecorView();
		
		// 背景設定
		if (className.equals(nameRegistrationActivity)) {

			// 名前登録用画面
			baseView.setBackgroundDrawable(resourceHelper.getDrawable("x01_back"));
			
		} else if (
				className.equals(openingMovieActivityName) ||
				className.equals(startActivityName) ||
				className.equals(callMyPageActivityName) ||
				className.equals(initialDataLoadActivityName)) {

			// ムービー・メイン画面・遷移用画面のみ背景設定なし
			
		} else {
			// その他ページ共通
			baseView.setBackgroundDrawable(resourceHelper.getDrawable("x02_01_base"));
		}
		
		// API14 以上のときだけ
		if (Build.VERSION.SDK_INT >= 14) {
			
			// システムUIを目立たない表示にする
			setLowProfileUi();
		}

		// Built last, so touches arriving before this point pass through untouched.
		gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
	}



	@Override
	protected void onDestroy() {

		View v = getWindow().getDecorView();
		// Only the first child of the content frame is walked, which is the root of the layout set
		// by the subclass.
		ViewGroup vg = (ViewGroup) v.findViewById(android.R.id.content);
		if (vg != null && vg.getChildCount() != 0) {
			recycleView(vg.getChildAt(0));
		}
		// Views are cleared before super.onDestroy runs.
		super.onDestroy();
	}



	@Override
	public void onPause() {

		super.onPause();
		BgmManager mgr = BgmManager.getInstance();
		// BGM work is handed to the manager's handler whenever a screen pauses.
		mgr.startHandler(this);

		// オープニング以外かつ初回起動中でない場合に同期する
		if (!getClass().equals(OpeningMovieActivity.class) && !isFirstStarting()) {
			// Syncing is skipped for the opening movie and while first start is still marked.
			new SyncDataBuilder(AppSession.getSessionToken()).sync();
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.getString("characterId") != null) {
			// Restored values are copied back into this activity's intent, so later getIntent
			// reads see them; the keys must match those in onSaveInstanceState.
			getIntent().putExtra("characterId", savedInstanceState.getString("characterId"));
		}
		if (savedInstanceState.getString("scenarioId") != null) {
			getIntent().putExtra("scenarioId", savedInstanceState.getString("scenarioId"));
		}
		if (savedInstanceState.getString("mailId") != null) {
			getIntent().putExtra("mailId", savedInstanceState.getString("mailId"));
		}
		if (savedInstanceState.getString("guideId") != null) {
			getIntent().putExtra("guideId", savedInstanceState.getString("guideId"));
		}
		if (savedInstanceState.getString("newsId") != null) {
			getIntent().putExtra("newsId", savedInstanceState.getString("newsId"));
		}
		if (savedInstanceState.getString("faqId") != null) {
			getIntent().putExtra("faqId", savedInstanceState.getString("faqId"));
		}
		if (savedInstanceState.getString("filePath") != null) {
			getIntent().putExtra("filePath", savedInstanceState.getString("filePath"));
		}
		if (savedInstanceState.getString("DB_NAME") != null) {
			getIntent().putExtra("DB_NAME", savedInstanceState.getString("DB_NAME"));
		}
		if (savedInstanceState.getString("db_file_path") != null) {
			getIntent().putExtra("db_file_path", savedInstanceState.getString("db_file_path"));
		}
	}


	
	/**
	 * 各ActivityのonResume時に呼び出されます。<br/>
	 * BGMの再開、Incentiveの送信、マイページへの遷移判定<br/>
	 * 及びダウンロード再開の確認を行なっています。<br/>
	 */
	@Override
	public void onResume() {

		super.onResume();

		// BGMの再開
		// => 画面ロックが解除されるまで待つ
		if (isSoundEnabled()) {
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// While the screen stays locked the BGM resumes when the window gets the focus on
			// unlock (onWindowFocusChanged).
			bgmWaitsForUnlock = km.inKeyguardRestrictedInputMode();
			if (!bgmWaitsForUnlock) {
				BgmManager mgr = BgmManager.getInstance();
				mgr.onActivityResumed(this);
			}
		}

		// 終了指定時・初回起動中などは何もしない
		if (getIntent().getBooleanExtra("exit", false) ||
				isIllegalTransition() ||
				isFirstStarting()) {
			// Exit requests, illegal transitions and first start skip incentive sending, the
			// cooldown move and the download check below.
			return;
		}
		// 未送信のインセンティブを送信
		List<SendIncentive> list = DatabaseManager.getInstance().getSendIncentives();
		// Each stored incentive gets its own registration object and request; the list is only
		// read here.
		for (int i = 0; i < list.size(); i++) {
			SendIncentive incentive = list.get(i);
			logDebug("-----game incentive send : " + incentive.toString());
			IncentiveRegistration reg = new IncentiveRegistration(this);
			reg.sendRegistration(resourceHelper.getIdentifier(), incentive.getAuthCode(), 
					incentive.getTermId(), incentive.getEventType(), incentive.getCheckDate().longValue());
		}
		// Once the cooldown has passed, screens other than those listed below either move to My
		// Page or resume the loader.
		boolean isBgUpdateFlag = AppPreferences.getInstance().isCooldownOver();

		if (isBgUpdateFlag) {

			String className = getClass().getName();
			resourceHelper.logDebug("BaseActivity", "現在のクラス名 : " + className);

			String nameRegistrationActivityName = NameRegistrationActivity.class.getName();
			String openingMovieActivityName = OpeningMovieActivity.class.getName();
			String startActivityName = StartActivity.class.getName();
			String youHaveGotMessageActivityName = YouHaveGotMailActivity.class.getName();
			String initialDataLoadActivityName = InitialDataLoadActivity.class.getName();

			// 以下の画面以外の場合のみ遷移する
			if (!className.equals(openingMovieActivityName) &&
				!className.equals(startActivityName) &&
				!className.equals(youHaveGotMessageActivityName) &&
				!className.equals(nameRegistrationActivityName) &&
				!className.equals(initialDataLoadActivityName)) {

				if (!LoadDataManager.getInstance().isInitialized()) {
					// Loadが開始されていない場合はマイページへ
					startMypage(null);
				} else {
					// Loadが開始されている場合は再開する
					LoadDataManager.getInstance().startReload(this);
				}
			}
		}

		// Runs on every resume that gets past the early return, whatever the cooldown outcome.
		checkPendingDownload();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Only non-null extras are saved, so absent keys stay absent after recreation instead of
		// becoming null strings.
		if (getIntent().getStringExtra("characterId") != null) {
			outState.putString("characterId", getIntent().getStringExtra("characterId"));
		}
		if (getIntent().getStringExtra("scenarioId") != null) {
			outState.putString("scenarioId", getIntent().getStringExtra("scenarioId"));
		}
		if (getIntent().getStringExtra("mailId") != null) {
			outState.putString("mailId", getIntent().getStringExtra("mailId"));
		}
		if (getIntent().getStringExtra("guideId") != null) {
			outState.putString("guideId", getIntent().getStringExtra("guideId"));
		}
		if (getIntent().getStringExtra("newsId") != null) {
			outState.putString("newsId", getIntent().getStringExtra("newsId"));
		}
		if (getIntent().getStringExtra("faqId") != null) {
			outState.putString("faqId", getIntent().getStringExtra("faqId"));
		}
		if (getIntent().getStringExtra("filePath") != null) {
			outState.putString("filePath", getIntent().getStringExtra("filePath"));
		}
		if (getIntent().getStringExtra("DB_NAME") != null) {
			outState.putString("DB_NAME", getIntent().getStringExtra("DB_NAME"));
		}
		if (getIntent().getStringExtra("db_file_path") != null) {
			outState.putString("db_file_path", getIntent().getStringExtra("db_file_path"));
		}
	}


	@Override
	protected void onStart() {

		super.onStart();
	}


	@Override
	protected final void onStop() {

		super.onStop();
	}


	/** onResume found the screen locked: the BGM resumes at the next focus. */
	private boolean bgmWaitsForUnlock;


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// 画面ロック解除後のBGMの再開
		if (hasFocus && bgmWaitsForUnlock) {
			bgmWaitsForUnlock = false;
			BgmManager.getInstance().onActivityResumed(this);
		}

		// API14 以上のときだけ
		if (Build.VERSION.SDK_INT >= 14) {

			// システムUIを目立たない表示にする
			setLowProfileUi();
		}
	}


	public boolean isTarUnpacked() {

        String version = "unpacked_" + resourceHelper.getVersionName();
        AppPreferences prefs = AppPreferences.initialize(this);
		// Matches only when the stored marker equals "unpacked_" plus the current version name, so
		// a new version name makes this false until markTarUnpacked runs again.
		return prefs.getDefaultString("pref_key_tar_file_unpacked").equals(version);
	}


	public void markTarUnpacked() {

        String version = "unpacked_" + resourceHelper.getVersionName();
        AppPreferences prefs = AppPreferences.initialize(this);
		// Stores the same marker string that isTarUnpacked compares against.
		prefs.putDefaultString("pref_key_tar_file_unpacked", version);
	}
	
	
	/**
	 * プリファレンスの遷移フラグを返します。
	 *
	 * @return 遷移フラグ
	 */
	public boolean isIllegalTransition() {

		return AppPreferences.getInstance().isIllegalTransition();
    }
	
	
	/**
	 * クリエーターズルームの有効・無効を返します。<br/>
	 * @return true: クリエーターズルーム利用可, false: クリエーターズルーム利用不可
	 */
	public boolean isMcwEnabled() {
		
        return "1".equals(resourceHelper.getResourceString("mcw_type"));
	}

	/**
	 * 購入画面への遷移
	 * @param v 押下されたビュー
	 */
	public void startBuyStory(View v) {
		String current = getClass().getName();
		String go = BuyStoryInfoActivity.class.getName();
		// Does nothing when already on the purchase screen, so repeated taps do not stack copies.
		if (!current.equals(go)) {
			Intent intent = new Intent(getApplicationContext(), BuyStoryInfoActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * メニューへの遷移
	 * @param v 押下されたビュー
	 */
	public void startMenu(View v) {
		String current = getClass().getName();
		String go = MenuListActivity.class.getName();
		if (!current.equals(go)) {
			Intent intent = new Intent(getApplicationContext(), MenuListActivity.class);
			// CLEAR_TOP removes screens above an existing menu instance instead of adding a new
			// one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	/**
	 * マイページ画面への遷移
	 */
	public void startMypage(View view) {

		String current = getClass().getName();
		String go = StartActivity.class.getName();
		String mypage = MyPageActivity.class.getName();
		// From StartActivity, My Page is reached through GoMyPageActivity; from any other screen
		// but My Page it opens directly, and on My Page nothing happens.
		if (current.equals(go)) {
			System.gc();
			Intent intent = new Intent(getApplicationContext(), GoMyPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			if (!current.equals(mypage)) {
				System.gc();
				Intent intent = new Intent(getApplicationContext(), MyPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				AppPreferences.getInstance().setIllegalTransition(false);
			}
		}
	}

	
	/**
	 * メール送信が有効かどうかを返します。
	 * @return true: メール送信可
	 */
	public boolean isMailEnabled() {
		
        // Mail is enabled unless the setting is exactly "0", so a missing value still enables it.
        return !"0".equals(resourceHelper.getResourceString("mail_sendTo_type"));
	}


	/**
	 * サウンドの有効・無効を返します。<br/>
	 * @return true: サウンド利用可, false: サウンド利用不可
	 */
	public boolean isSoundEnabled() {
		
        return "1".equals(resourceHelper.getResourceString("sound_type"));
	}

	
	/**
	 * バナー表示の利用有効・無効を取得します。<br/>
	 * @return true: バナー表示利用可, false: バナー表示利用不可
	 */
	public boolean isBannerEnabled() {
		
        return "1".equals(resourceHelper.getResourceString("banner_type"));
	}

	
	/**
	 * プロローグでキャラ表示が可能かどうかを返します。
	 * @return プロローグでのキャラ表示の可否。 true: 表示可能, false: 表示不可能
	 */
	public boolean isPrologueCharaShown() {
		String role = resourceHelper.getResourceString("prologue_chara_display");
		resourceHelper.logDebug("BaseActivity.isPrologueCharaDisplayType()",
				"prologue_chara_display: " + role);
		// Same rule as the static isPrologueCharaDisplay, but read through this activity's
		// resource helper.
		return (role == null) ? true : Boolean.parseBoolean(role);
	}


	/**
	 * StartActivity へ遷移します。
	 */
	public void goToStart() {

		// Opens StartActivity and finishes this screen so back does not return here.
		startActivity(new Intent(activity, StartActivity.class));
		finish();
	}


	/**
	 * データロードへ戻す<br/>
	 */
	public void goToInitialDataLoad() {
		startActivity(new Intent(this, InitialDataLoadActivity.class));
		finish();
	}


	/**
	 * シナリオ再生途中の値もろもろをリセットします。<br/>
	 */
	public void resetSavedPrefs() {

		AppPreferences prefs = AppPreferences.getInstance();

		// シナリオポジション
		prefs.putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, "");
		// 行番号
		prefs.putDefaultString(PrefKeys.LINE_INDEX, "0");
		// フラグ
		prefs.putDefaultString(PrefKeys.KEY_SCENARIO_FLAG, "0");
		// テキスト色
		int defaultColor = DEFAULT_BLACK;
		prefs.putDefaultString(PrefKeys.WINDOW_COLOR, String.valueOf(defaultColor));

		// The layer count must be a numeric resource string; anything else makes parseInt throw
		// NumberFormatException.
		int count = Integer.parseInt(resourceHelper.getResourceString("layer_count"));
		// shared pref.のキーのリスト
		List<String> textKeyList = PrefKeys.layerTextKeys(count);
		List<String> imageKeyList = PrefKeys.layerImageKeys(count);
		List<String> visibleKeyList = PrefKeys.layerVisibleKeys(count);
		List<String> lockedKeyList = PrefKeys.layerLockedKeys(count);

		// The four key lists are built from the same count, and the loop assumes they share the
		// text list's length.
		for (int i = 0; i < textKeyList.size(); i++) {
			// テキスト
			prefs.putDefaultString(textKeyList.get(i), "");
			// 可視・不可視
			prefs.putDefaultString(visibleKeyList.get(i), "0");
			// 固定・リンク
			prefs.putDefaultString(lockedKeyList.get(i), "0");
			// 画像
			prefs.putDefaultString(imageKeyList.get(i), "");
		}

		// レイヤ画像系アニメ情報など
		for (int i = 0; i < PrefKeys.KEY_LAYER_ANIMS.length; i++) {

			// レイヤ画像
			prefs.putDefaultString(PrefKeys.KEY_LAYER_IMAGES[i], "");
			// アニメーション
			prefs.putDefaultString(PrefKeys.KEY_LAYER_ANIMS[i], "");
			// 移動座標x
			prefs.putDefaultString(PrefKeys.KEY_LAYER_X[i], "");
			// 移動座標y
			prefs.putDefaultString(PrefKeys.KEY_LAYER_Y[i], "");
			// 透明度
			prefs.putDefaultString(PrefKeys.KEY_LAYER_ALPHA[i], "");
		}

		// サウンドチャンネル
		for (int i = 0; i < PrefKeys.SRC_KEYS.length; i++) {
			prefs.putDefaultString(PrefKeys.SRC_KEYS[i], "");
		}

		// 実行状態リセット
		prefs.putDefaultString(PrefKeys.KEY_RESUME_STORY, "false");
		// Marks no story as resumable, which makes the next startScenarioOrDialog start directly
		// without a dialog.
		prefs.putDefaultString(PrefKeys.KEY_SKIP_STATE, "0");

		// テキスト表示速度
		prefs.putDefaultString(PrefKeys.KEY_SPEED, "");


		// Player name and invite code are cleared together with playback state.
		prefs.putDefaultString(PrefKeys.KEY_FIRST_NAME, "");
		prefs.putDefaultString(PrefKeys.KEY_LAST_NAME, "");
		prefs.putDefaultString(PrefKeys.KEY_INVITE_CODE, "");

		prefs.putDefaultString(PrefKeys.KEY_RESUME_TEXT, "");
		// テキストログ
		prefs.putDefaultString(PrefKeys.TEXT_LOG, "");

		prefs.putDefaultString("exp_params", "");

		// オート、スキップ状態復旧用プリファレンス開放
		prefs.putDefaultString(PrefKeys.KEY_SKIP_SETTINGS, "");

		// メール関連
		prefs.putDefaultString("pref_key_mail_acquisition_screen", "");
		prefs.putDefaultString("pref_key_mail_auth_code", "");
		prefs.putDefaultString("pref_key_mail_id", "");
		prefs.putDefaultString("pref_key_mail_character_id", "");
		prefs.putDefaultString("pref_key_mail_scenairo_id", "");
		prefs.putDefaultString("pref_key_mail_adv_name", "");
		prefs.putDefaultString("pref_key_mail_title", "");
		prefs.putDefaultString("pref_key_mail_recive_time", "");
		prefs.putDefaultString("pref_key_mail_send_name", "");
		
		// 画面効果
		prefs.putAutosaveValue("screen_effect", "");
		prefs.putAutosaveValue("screen_dir", "");
		prefs.putAutosaveValue("screen_time", "0");
		prefs.putAutosaveValue("screen_color", "");

		// ガーベッジコレクション
		System.gc();
	}
}

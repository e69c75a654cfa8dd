/*
 * Decides where start-up goes and then draws the main page. onCreate stores any invite code, then
 * calls decideNextScreen when isTarUnpacked is true; otherwise it shows a progress dialog and
 * starts an image-data load with a callback. decideNextScreen sends first starts to name
 * registration, the initial data load or the start screen. Later starts build the page once
 * LoadDataManager is initialized and request metadata if it is not. buildPage inflates the layout
 * and wires every button and the optional banner; onResume rebuilds the page and refreshes the
 * story image, title, start button and three unread icons. The progress dialog and the
 * resume-story bitmap are fields released in onDestroy.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.ui.ObservableScrollView;
import com.solrodex.smap.ui.UnreadImageView;

public final class MyPageActivity extends BaseActivity 
{
	static boolean sDownloading = false;

	/**ロード中ダイアログ*/
	private ProgressDialog progressDialog;
	
	/**
	 * Holds only the character image loaded on the resume-story path of updateMyPageImage. It is
	 * recycled before each replacement and in onDestroy, and stays null otherwise.
	 */
	private Bitmap mypageBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// プリファレンスを初期化
		AppPreferences.initialize(context)
				.reinitialize(context);
		// invite_codeを取得
		String inviteCode = AppSession.getInviteCode();
		// Null and empty codes are both skipped, so a code stored earlier is not overwritten by a
		// missing one.
		if (inviteCode != null && !inviteCode.equals(""))
		{
			// 招待コードを保存
			SkipSettings.getInstance().setInviteCode(inviteCode);
		}
		// Nothing is set up in onCreate after an illegal transition; onResume handles that case by
		// showing the error dialog.
		if (!isIllegalTransition()) 
		{
			// When isTarUnpacked is false, the page is not built here. startDataDeploy only starts
			// loading with a callback that holds this activity.
			if (isTarUnpacked()) 
			{
				decideNextScreen();
			}
			else
			{
				startDataDeploy();
			}
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled. Its OK button is the only way out of it.
	 */
	private void showRestartDialog()
	{
		// メッセージダイアログ
		AlertDialog.Builder builder = new AlertDialog.Builder(MyPageActivity.this);

		builder.setTitle("Information");
		builder.setMessage("A system error has occurred. It will restart the application.");
		builder.setCancelable(false);
		// ダイアログのOKボタンを押すと再起動
		builder.setPositiveButton("OK", new MyPageLogoutDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * Picks one destination per call. A first start goes to name registration when no names are
	 * stored, to the initial data load when the common prologue is done, and to the start screen
	 * otherwise. A later start calls buildPage when LoadDataManager is initialized, or
	 * loadMetaData with this activity when it is not. No branch finishes this activity.
	 */
	public void decideNextScreen() 
	{
		// 初回起動
		if (isFirstStarting()) 
		{
			logDebug("初回起動");
			
			SkipSettings settings = SkipSettings.getInstance();
			
			// 名前が登録されていない場合は登録画面へ遷移
			if (!settings.hasNames()) 
			{
				Intent intent = new Intent(MyPageActivity.this, NameRegistrationActivity.class);
				startActivity(intent);
			}
			// 名前が登録されている場合
			else {
				// 共通プロローグ終了済みの場合、データロード処理へ遷移
				if (isCommonPrologueDone()) 
				{
					goToInitialDataLoad();
				}
				// 共通プロローグ未終了の場合、TOP画面に遷移
				else {
					goToStart();
				}
			}
		} 
		else {
			// 全キャラシナリオ取得済みなら画面を構築
			if (LoadDataManager.getInstance().isInitialized()) 
			{
				buildPage();
				return;
			}
			// 全キャラシナリオ取得
			logDebug("初回以外の起動 且つ 全起動データ取得処理：" + LoadDataManager.getInstance().getRootCount());
			// The log shows getRootCount() before loading starts. buildPage is not called in this
			// branch; loadMetaData receives this activity instead.
			LoadDataManager.loadMetaData(this);
		}
	}

	/**
	 * ロード中ダイアログを表示し、データの準備を開始する
	 */
	public void startDataDeploy() {
		// The dialog is not cancelable and stays up until dismissProgressDialog is called.
		showProgressDialog(resourceHelper.getResourceString("wait_message"));
		ImageLoader.initialize(context);
		// ImageLoader is initialized before the callback load is started. This method itself
		// builds no views.
		ImageLoader.loadWithCallback(context, new MyPageDeployCallback(this));
	}

	/**
	 * Builds the full page. It exits early on the logout flag or after an illegal transition. The
	 * layout is inflated only after those checks, so views looked up before this point may be
	 * null.
	 */
	public void buildPage()
	{
		// ログアウト
		if (getIntent().getBooleanExtra("exit", false)) 
		{
			return;
		}
		if(isIllegalTransition())
		{
			return;
		}
		
		// 初回以外
		if (!isFirstStarting() && !isCommonPrologueDone())
		{
			logDebug("共通プロローグスタート");
			// トップ画面へ遷移
			goToStart();
		}
		else {
			
		// Inflating here replaces any earlier content view. Each call therefore rebuilds every
		// view and attaches new listeners.
		setContentView(resourceHelper.getLayoutId("mypage_activity_layout"));
		setupHeaderScreen("page_title_myroom", (Object[]) null);
		setNavigationButtons();

		//---------------------------------------------------------------------------------------------------
		// すべてのニュースを見る
		LinearLayout layout_news = (LinearLayout)findViewById(getViewId("layout_news"));
		layout_news.setOnClickListener(new MyPageNewsListClickListener(this));
		
        ImageView iv_news = (ImageView)findViewById(getViewId("iv_news"));
        iv_news.setImageDrawable(resourceHelper.getDrawable("x02_01_seeallnews"));
        // The news button is sized at 111.5/320 of the display width, truncated to int. A
        // 720-pixel display gives 720 * 111.5 / 320 = 250.875, so 250 pixels. Margins are 5 on
        // every side, and 16 is passed through as the last argument.
        setImageLayoutFull(iv_news,
        				   iv_news.getDrawable(),
        				   (int)(SgpUtility.getDisplayWidth(getApplicationContext()) * 111.5f / 320.0f),
        				   new Integer[]{5, 5, 5, 5},
        				   16);
        
        //---------------------------------------------------------------------------------------------------
        // ニュースバナー
		FrameLayout fl_infomation = (FrameLayout)findViewById(getViewId("fl_infomation"));
		fl_infomation.setBackgroundDrawable(resourceHelper.getDrawable("x02_01_news"));
		
        TextView tv_news = (TextView)findViewById(getViewId("tv_news"));
        // Shows only the first news title held by LoadDataManager. Touches on the title go to
        // their own listener, separate from the click listener on layout_news above.
        tv_news.setText(LoadDataManager.getInstance().getFirstNewsTitle());
        tv_news.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        tv_news.setTextColor(getColor("mypage_news_color"));
		
        tv_news.setOnTouchListener(new MyPageNewsDetailTouchListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // マイルーム(ストーリー購入)
		ImageView iv_mypage = (ImageView)findViewById(getViewId("iv_mypage"));
		// updateMyPageImage replaces this listener on later starts. The exception is the
		// resume-story path when no episode or character image is found, where this listener
		// stays.
		iv_mypage.setOnClickListener(new MyPageBuyStoryInfoListener(this));
		
		ImageView iv_line1 = (ImageView)findViewById(getViewId("iv_line1"));
        iv_line1.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
        
        //---------------------------------------------------------------------------------------------------
        // ストーリースタートボタン
        ImageView iv_startBtn = (ImageView)findViewById(getViewId("iv_startBtn"));
        
        // No drawable is set here, so the start button is sized from the drawable it already has.
        // updateTitleAndStartButton sets its image and listener on non-first starts; on a first
        // start this method attaches no listener to it.
        setImageLayout(iv_startBtn, 
        			   iv_startBtn.getDrawable(),
        			   SgpUtility.getDisplayWidth(this) - 10);
        
        //---------------------------------------------------------------------------------------------------
		// ブックマーク
		ImageView iv_bookmarkBtn = (ImageView)findViewById(getViewId("iv_bookmarkBtn"));
		iv_bookmarkBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_bookmark"));
		// Half-width buttons use integer division, then subtract 10. A 721-pixel display gives 721
		// / 2 - 10 = 350.
		setImageLayout(iv_bookmarkBtn,
					   iv_bookmarkBtn.getDrawable(),
					   SgpUtility.getDisplayWidth(this) / 2 - 10);
		iv_bookmarkBtn.setOnClickListener(new MyPageBookmarkClickListener(this));
		
		//---------------------------------------------------------------------------------------------------
        // フォトアルバム
        ImageView iv_photoBtn = (ImageView)findViewById(getViewId("iv_photoBtn"));
        iv_photoBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_photoalbum"));
        setImageLayout(iv_photoBtn,
        			   iv_photoBtn.getDrawable(),
        			   SgpUtility.getDisplayWidth(this) / 2 - 10);
        iv_photoBtn.setOnClickListener(new MyPagePhotoInfoClickListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // メールボックス
        ImageView iv_mailboxBtn = (ImageView)findViewById(getViewId("iv_mailboxBtn"));
        
        // When mail_type is not "1", the else branch hides the whole layout_mailbox container, not
        // only the image view.
        if("1".equals(resourceHelper.getResourceString("mail_type")))
        {
            iv_mailboxBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_extra"));
            setImageLayout(iv_mailboxBtn,
            			   iv_mailboxBtn.getDrawable(),
            			   SgpUtility.getDisplayWidth(this) - 10);
        	iv_mailboxBtn.setOnClickListener(new MyPageMailInfoClickListener(this));
        }
        else {
        	// メールボックスボタンを含むRelativeLayout(layout_mailbox)を非表示にする
            RelativeLayout layout_mailbox = (RelativeLayout)findViewById(getViewId("layout_mailbox"));
            layout_mailbox.setVisibility(View.GONE);
        }
        
        //---------------------------------------------------------------------------------------------------
        // ラインのImageView
        ImageView iv_line2 = (ImageView)findViewById(getViewId("iv_line2"));
        iv_line2.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        //---------------------------------------------------------------------------------------------------
        // Likeボタン
        ImageView iv_likeBtn = (ImageView)findViewById(getViewId("iv_likeBtn"));
        iv_likeBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_like"));
        iv_likeBtn.setOnClickListener(new MyPageLikeClickListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // facebookボタン
        ImageView iv_facebookBtn = (ImageView)findViewById(getViewId("iv_facebookBtn"));
        iv_facebookBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_facebook"));
        iv_facebookBtn.setOnClickListener(new MyPageFacebookClickListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // twitterボタン
        ImageView iv_twitterBtn = (ImageView)findViewById(getViewId("iv_twitterBtn"));
        iv_twitterBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_twitter"));
        iv_twitterBtn.setOnClickListener(new MyPageTwitterShareClickListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // mailボタン
        ImageView iv_mailBtn = (ImageView)findViewById(getViewId("iv_mailBtn"));
        iv_mailBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_mail"));
        iv_mailBtn.setOnClickListener(new MyPageMailShareClickListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // バナー関連
		// バナーを使用する場合
        if(isBannerEnabled())
        {
        	ObservableScrollView osv_scrollView = (ObservableScrollView)findViewById(getViewId("osv_scrollView"));
        	osv_scrollView.setOnScrollChangedListener(new MyPageBannerScrollListener(this));
		
        	// リソース類を設定
        	BannerView bv_Banner = (BannerView)findViewById(getViewId("bv_Banner"));
        	// 背景
        	Drawable bannerDrawable = resourceHelper.getDrawable("x02_01_banner");
        	// アイコン
        	Drawable appsDrawable = resourceHelper.getDrawable("x02_01_seeall_apps");
        	// URL
            String bannerURL = "";
            
            // Server types 2, 1 and 0 select the dev, stg and pro banner URL resources. Any other
            // value leaves bannerURL at its initial value.
            switch(resourceHelper.getServerType())
            {
            	case 2:
                    bannerURL = resourceHelper.getResourceString("banner_url_dev");
                	break;
            	
            	case 1:
                    bannerURL = resourceHelper.getResourceString("banner_url_stg");
                    break;
            	
            	case 0:
                    bannerURL = resourceHelper.getResourceString("banner_url_pro");
                    break;
            }
        
        	// 設定
        	bv_Banner.setup(bannerDrawable, 
        					appsDrawable,
        					bannerURL,
        					new MyPageSeeAllAppsClickListener(this),
        					new MyPageNoInternetClickListener(this));

        	// ネットワーク接続があるときのみクリック有効
        	bv_Banner.enableClickIfConnected();
        	
        	//---------------------------------------------------------------------------------------------------
            // ラインのImageView
            ImageView iv_line3 = (ImageView)findViewById(getViewId("iv_line3"));
            iv_line3.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
        }
        else {
        	// バナー関連のレイアウトを非表示にする
        	findViewById(getViewId("layout_banner")).setVisibility(View.GONE);
        }
        
        // These refresh calls read the views inflated above, so they must come after
        // setContentView. They run only on non-first starts.
        if (!isFirstStarting()) 
		{
			updateMyPageImage();
			updateTitleAndStartButton();
            
            updateAlbumUnread();
            updateUnreadIcon();
            updateMailBoxUnread();
		}
		}
	}
	
	/**
	 * Nulling the field makes repeated calls, such as the one in onDestroy, do nothing.
	 */
	public void dismissProgressDialog() 
	{
		// ロード中ダイアログを閉じる
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Back works as on the menu screen: the release calls confirmExit and is kept from super, and
	 * everything else goes to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		boolean result = true;
		// 戻る
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) 
		{
			confirmExit();
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * ロード中ダイアログ
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) 
	{
		progressDialog = new ProgressDialog(context);
		// Being non-cancelable keeps Back and outside taps from closing the dialog, so
		// dismissProgressDialog is how it is closed.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();

        if (mypageBitmap != null) 
        {
            // Recycling frees the resume-story bitmap's pixel memory. Nulling the field keeps it
            // from being recycled twice.
            mypageBitmap.recycle();
            mypageBitmap = null;
        }

		dismissProgressDialog();
		
		// バナービューを解放する
		BannerView bv_Banner = (BannerView)findViewById(getViewId("bv_Banner"));
		if(bv_Banner != null)
		{
			bv_Banner.release();
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	// 再同期終了時コールバック
	ScenarioDownloader.DownloadListener resumeListener = new MyPageLoadCallback(this);

	/**
	 * 再同期の結果を反映する：ダウンロードしたシナリオがあれば開始する。
	 * 失敗したとき(パスなし)はマイページのまま(メッセージはトーストで表示済み)。
	 * @param path シナリオのファイルパス
	 */
	void applyServerData(String path) {
		if (path != null) {
			restartWithPath(path);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
    public void onResume() 
	{
		super.onResume();
		
		// exitフラグが立っている場合
		if (getIntent().getBooleanExtra("exit", false)) {
			// The flag is cleared on the same intent object. As a result, buildPage, called
			// further down, no longer returns early for it, and the next resume does not send the
			// exit message again.
			getIntent().putExtra("exit", false);
			Message message = new Message();

			// A new handler is created for each exit request and is sent one empty Message.
			new MyPageExitHandler(this).sendMessage(message);
		}
		if (isIllegalTransition()) {
			// This method does not return after the dialog. The refresh block below still runs,
			// and because buildPage returns early after an illegal transition, the updates act
			// only on a layout inflated before.
			showRestartDialog();
		}
		// Rebuilds the page on every resume once loading is done. buildPage calls
		// setContentView, so the views that follow are looked up after the rebuild.
		if (!isFirstStarting()) 
		{
			if (LoadDataManager.getInstance().isInitialized()) 
			{
				buildPage();
			}
			
			// These calls run even when loading is not finished. Each update method first checks
			// that its view exists, so before the page layout is inflated they change nothing.
			updateMyPageImage();
			updateTitleAndStartButton();
			
            updateAlbumUnread();
            updateUnreadIcon();
            updateMailBoxUnread();
            
            // The banner's click state is re-evaluated on every resume, so a connectivity change
            // made while paused takes effect here.
            BannerView bv_Banner = (BannerView)findViewById(getViewId("bv_Banner"));
            
            if(bv_Banner != null)
            {
            	bv_Banner.enableClickIfConnected();
            }
		}
	}
	
	/**
	 * マイページの画像を更新する。
	 */
	private void updateMyPageImage()
	{
		// Every lookup sits behind this check, so the method does nothing until buildPage has
		// inflated the page.
		if (findViewById(getViewId("iv_mypage")) != null)
		{
			ImageView iv_mypage = (ImageView)findViewById(getViewId("iv_mypage"));
	    	LoadDataManager loadDataManager = LoadDataManager.getInstance();
	    	AppPreferences prefs = AppPreferences.getInstance();
	    	
	    	if(SkipSettings.getInstance().isResumeStory())
	    	{
	    		// The episode comes from the CURRENT_SCENARIO_ID preference and its character from
	    		// the episode's characterId. If either lookup fails, or getMyPageUrl() is null,
	    		// the view keeps its current image and listener.
	    		Episode episode = loadDataManager.findEpisode(prefs.getDefaultString(PrefKeys.CURRENT_SCENARIO_ID));
	    		
	    		if (episode != null) 
	    		{
	    			CharacterItem character = loadDataManager.findItemById(episode.getCharacterId());
	    			
	    			if (character != null && character.getMyPageUrl() != null)
	                {
                        // The previous bitmap is recycled before the replacement is loaded, so the
                        // field never holds more than one resume-story bitmap.
                        if (mypageBitmap != null) 
                        {
                            mypageBitmap.recycle();
                            mypageBitmap = null;
                        }
                        // The file is found by getMyPageKeyName in the content directory under
                        // getFilesDir, not by the URL that the check above requires.
                        mypageBitmap = ImageLoader.loadBitmap(
                        		character.getMyPageKeyName(),
                        		new StringBuilder(getFilesDir().getAbsolutePath()).append("/content/").toString());

	                    iv_mypage.setImageBitmap(null);
	                    iv_mypage.setImageBitmap(mypageBitmap);
                        iv_mypage.setOnClickListener(new MyPageBuyStoryClickListener(this));
                        
	    			}
	    		}
	    	}
	    	else {
                iv_mypage.setImageBitmap(null);
                // This default image is not stored in mypageBitmap, so only the resume-story
                // bitmap is ever recycled by this class.
                iv_mypage.setImageBitmap(ImageLoader.loadBitmap(
                		LoadDataManager.getInstance().getMyPageImageName(), 
                		new StringBuilder(getFilesDir().getAbsolutePath()).append("/content/").toString()));
                iv_mypage.setOnClickListener(new MyPageBuyStoryInfoClickListener(this));
	    	}
	        
	    	// The size is taken from whatever drawable the view now holds, so this step runs after
	    	// either branch. On the failed-lookup path it re-sizes the existing image.
	    	setImageLayout(iv_mypage, 
	    				   iv_mypage.getDrawable(), 
	    				   SgpUtility.getDisplayWidth(this) - 10);
		}
	}
	
	/**
	 * タイトルとストーリースタートボタンを更新する。
	 */
	private void updateTitleAndStartButton()
	{
		// iv_startBtn has no check of its own and must be present in the same layout as tv_title.
		if(findViewById(getViewId("tv_title")) != null)
		{
			TextView tv_title = (TextView)findViewById(getViewId("tv_title"));
			ImageView iv_startBtn = (ImageView)findViewById(getViewId("iv_startBtn"));
			SkipSettings settings = SkipSettings.getInstance();
	        AppPreferences prefs = AppPreferences.getInstance();
	        
			if(settings.isResumeStory())
			{
				String advCharacter = prefs.getDefaultString("NOW_ADV_CHARACTER");
		        String episodeTitle = prefs.getDefaultString(PrefKeys.EPISODE_TITLE);
		        // While the prologue character is shown, every occurrence of the character name
		        // followed by a space is removed from the title below. For example,
		        // NOW_ADV_CHARACTER "A" with title "A Day" gives "Day".
		        String episodeNo = prefs.getDefaultString(PrefKeys.KEY_CHAPTER_NO);
		        
		        // タイトルを表示
		        tv_title.setVisibility(View.VISIBLE);
		        
		        // プロローグ中の場合
		        if(isPrologueCharaShown())
		        {
		        	// キャラクター名を除く
		        	episodeTitle = episodeTitle.replace(advCharacter + " ", "");
		        }

		        // "0" selects the no-chapter format, which gets the character name only when
		        // isMcwEnabled and an empty string otherwise. Any other value, including null,
		        // uses the chapter format with character, title and number in that order.
		        if("0".equals(episodeNo))
				{
		        	if(isMcwEnabled())
		        	{
		        		tv_title.setText(String.format(resourceHelper.getResourceString("text_format_mypage_story_title_no_chapter"), advCharacter, episodeTitle));
		        	}
		        	else {
		        		tv_title.setText(String.format(resourceHelper.getResourceString("text_format_mypage_story_title_no_chapter"), "", episodeTitle));
		        	}		
				}
				else {
                    tv_title.setText(String.format(resourceHelper.getResourceString("text_format_mypage_story_title"),advCharacter, episodeTitle, episodeNo));				
                }
				
				tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
				tv_title.setTextColor(getColor("site_color"));
				
				// スタートボタンを設定
			    iv_startBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_resumestory"));
			    setImageLayout(iv_startBtn, 
			    			   iv_startBtn.getDrawable(), 
			    			   SgpUtility.getDisplayWidth(context) - 10);
				// Resume mode pairs the resume image with MyPageDownloadClickListener, while the
				// else branch pairs another image with MyPageBuyStoryInfoButtonListener. Each
				// refresh therefore swaps both image and listener to match the current mode.
				iv_startBtn.setOnClickListener(new MyPageDownloadClickListener(this));
			}
			else {
				// タイトルを非表示
		        tv_title.setVisibility(View.GONE);
		        
		        // スタートボタンを設定
		        iv_startBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_startyourromance"));
		        setImageLayout(iv_startBtn, 
				   			   iv_startBtn.getDrawable(), 
				   			   SgpUtility.getDisplayWidth(context) - 10);
				iv_startBtn.setOnClickListener(new MyPageBuyStoryInfoButtonListener(this));
			}
		}
	}

	/**
	 * 未読状態のアルバムアイコンを更新する。
	 */
    private void updateAlbumUnread()
    {
        // Each unread icon follows the same pattern: set the shared unread drawable, call
        // startFade when its condition holds, and call reset otherwise. A refresh therefore clears
        // an icon whose condition has become false. The album icon's condition is hasPendingTask.
        if(findViewById(getViewId("uiv_albumUnread")) != null)
        {
            UnreadImageView uiv_albumUnread = (UnreadImageView)findViewById(getViewId("uiv_albumUnread"));
    		
            uiv_albumUnread.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
            
            if(LoadDataManager.getInstance().hasPendingTask())
            {
            	uiv_albumUnread.startFade();
            }
            else {
            	uiv_albumUnread.reset();
            }
        }
    }

    /**
     * 未読状態のストーリーアイコンを更新する。
     */
    private void updateUnreadIcon()
    {
        if(findViewById(getViewId("uiv_unreadIcon")) != null)
        {
        	UnreadImageView uiv_unreadIcon = (UnreadImageView)findViewById(getViewId("uiv_unreadIcon"));
            
            uiv_unreadIcon.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
            
            // The story icon's condition is hasFlaggedItem.
            if(LoadDataManager.getInstance().hasFlaggedItem())
            {
            	uiv_unreadIcon.startFade();
            }
            else {
            	uiv_unreadIcon.reset();
            }
        }
    }

    /**
     * 未読状態のメールボックスアイコンを更新する。
     */
    private void updateMailBoxUnread()
    {
        if(findViewById(getViewId("uiv_mailBoxUnread")) != null)
        {
        	// The mailbox icon asks DatabaseManager whether the current session's user id has
        	// unread mail.
        	UnreadImageView uiv_mailboxUnread = (UnreadImageView)findViewById(getViewId("uiv_mailBoxUnread"));
            
            uiv_mailboxUnread.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
            
            // 未読メールがある場合
            if(DatabaseManager.getInstance().hasUnreadMail(AppSession.getUserId()))
            {
            	uiv_mailboxUnread.startFade();
            }
            else {
            	uiv_mailboxUnread.reset();
            }
        }
    }
}

/*
 * Builds a menu of full-width image buttons, each of which opens another screen through its own
 * listener that receives this activity. onCreate inflates the layout and sets up the header and
 * navigation. It then gives each button the same three steps: set its drawable, size it from that
 * drawable, and attach its listener. Two buttons depend on configuration: the opening-movie button
 * appears only when an opening movie URL exists, and the mail button only when the mail_type
 * resource string is "1"; otherwise each is set to GONE. Back is handled in dispatchKeyEvent,
 * which asks for exit confirmation.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;

public class MenuListActivity extends BaseActivity{

	/**
	 * Only the release of Back is intercepted. It calls confirmExit and returns false without
	 * passing the event to super, so the default back handling never sees that release. The Back
	 * press (ACTION_DOWN) and every other key go to super unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		boolean result = true;
		// 戻る
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			confirmExit();
			result = false;
		}
		else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. Otherwise every lookup returns
        // null and the first setImageDrawable call throws.
        setContentView(resourceHelper.getLayoutId("menu_activity_layout"));
        setupHeaderScreen("page_title_menu", (Object[]) null);
        setNavigationButtons();

        //---------------------------------------------------------------------------------------------------
        // ストーリーと育成
        ImageView iv_storyInfo = (ImageView)findViewById(getViewId("iv_storyInfo"));

        // The drawable is set before setImageLayoutWithMargins because that call is passed
        // iv_storyInfo.getDrawable(). Setting it afterwards would size the button from the
        // layout's original image, or from null. Every button below keeps this order.
        iv_storyInfo.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_story"));
        // Width is SgpUtility.getDisplayWidth(context) minus 10; margins are passed as four values, here 5, 2,
        // 5, 0. Every menu button uses these same numbers, so change them together.
        setImageLayoutWithMargins(iv_storyInfo,
        						  iv_storyInfo.getDrawable(),
        						  SgpUtility.getDisplayWidth(context) - 10,
        						  new Integer[]{5, 2, 5, 0});
        iv_storyInfo.setOnClickListener(new MenuToStoryCharacterInfoListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // キャラクター情報
        ImageView iv_charactersInfo = (ImageView)findViewById(getViewId("iv_charactersInfo"));

        iv_charactersInfo.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_chara"));
        // On a display 720 pixels wide, each menu button gets a width of 720 - 10 = 710.
        setImageLayoutWithMargins(iv_charactersInfo,
        						  iv_charactersInfo.getDrawable(),
        						  SgpUtility.getDisplayWidth(context) - 10,
        						  new Integer[]{5, 2, 5, 0});
        iv_charactersInfo.setOnClickListener(new MenuToCharacterInfoListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // オープニングムービー
        ImageView iv_openingMovie = (ImageView)findViewById(getViewId("iv_openingMovie"));
        
        // A null URL hides the button with GONE, which also removes its space from the layout. In
        // that case it gets no drawable and no listener.
        if(resourceHelper.getOpeningMovieUrl() != null)
        {
            iv_openingMovie.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_movie"));
            setImageLayoutWithMargins(iv_openingMovie,
            						  iv_openingMovie.getDrawable(),
            						  SgpUtility.getDisplayWidth(context) - 10,
            						  new Integer[]{5, 2, 5, 0});
        	iv_openingMovie.setOnClickListener(new MenuToOpeningMovieListener(this));
        }
        else {
        	iv_openingMovie.setVisibility(View.GONE);
        }
        
        //---------------------------------------------------------------------------------------------------
        // かんたん操作ガイド
        ImageView iv_quickStartGuide = (ImageView)findViewById(getViewId("iv_quickStartGuide"));

        iv_quickStartGuide.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_guide"));
        setImageLayoutWithMargins(iv_quickStartGuide,
        						  iv_quickStartGuide.getDrawable(),
        						  SgpUtility.getDisplayWidth(context) - 10,
        						  new Integer[]{5, 2, 5, 0});
        iv_quickStartGuide.setOnClickListener(new MenuToStartupGuideListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // ストーリーの購入
        ImageView iv_buyStory = (ImageView)findViewById(getViewId("iv_buyStory"));

        iv_buyStory.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_buy"));
        setImageLayoutWithMargins(iv_buyStory,
   			  					  iv_buyStory.getDrawable(),
   			  					  SgpUtility.getDisplayWidth(context) - 10,
								  new Integer[]{5, 2, 5, 0});
        iv_buyStory.setOnClickListener(new MenuToBuyStoryInfoListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // 設定
        ImageView iv_settings = (ImageView)findViewById(getViewId("iv_settings"));

        iv_settings.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_set"));
        setImageLayoutWithMargins(iv_settings,
   			  					  iv_settings.getDrawable(),
   			  					  SgpUtility.getDisplayWidth(context) - 10,
								  new Integer[]{5, 2, 5, 0});
        iv_settings.setOnClickListener(new MenuToSettingsListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // 友達記念日
        ImageView iv_friendBonus = (ImageView)findViewById(getViewId("iv_friendBonus"));

        iv_friendBonus.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_friendbonus"));
        setImageLayoutWithMargins(iv_friendBonus,
								  iv_friendBonus.getDrawable(),
								  SgpUtility.getDisplayWidth(context) - 10,
								  new Integer[]{5, 2, 5, 0});
        iv_friendBonus.setOnClickListener(new MenuToInviteListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // フォトアルバム
        ImageView iv_photoAlbum = (ImageView)findViewById(getViewId("iv_photoAlbum"));

        iv_photoAlbum.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_photo"));
        setImageLayoutWithMargins(iv_photoAlbum,
            					  iv_photoAlbum.getDrawable(),
            					  SgpUtility.getDisplayWidth(context) - 10,
    							  new Integer[]{5, 2, 5, 0});
        iv_photoAlbum.setOnClickListener(new MenuToPhotoInfoListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // メールボックス
        ImageView iv_mail = (ImageView)findViewById(getViewId("iv_mail"));
        
        // The constant is on the left so that a null resource string simply counts as not "1". The
        // button is then hidden instead of the call throwing.
        if("1".equals(resourceHelper.getResourceString("mail_type")))
        {
            iv_mail.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_extra"));
            setImageLayoutWithMargins(iv_mail,
            						  iv_mail.getDrawable(),
            						  SgpUtility.getDisplayWidth(context) - 10,
            						  new Integer[]{5, 2, 5, 0});
        	iv_mail.setOnClickListener(new MenuToMailInfoListener(this));
        }
        else {
        	iv_mail.setVisibility(View.GONE);
        }
        
        //---------------------------------------------------------------------------------------------------
        // よくある質問
        ImageView iv_faq = (ImageView)findViewById(getViewId("iv_faq"));

        iv_faq.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_faq"));
        setImageLayoutWithMargins(iv_faq,
            					  iv_faq.getDrawable(),
            					  SgpUtility.getDisplayWidth(context) - 10,
                				  new Integer[]{5, 2, 5, 0});
        iv_faq.setOnClickListener(new MenuToFaqListener(this));
        
        //---------------------------------------------------------------------------------------------------
        // サービス申込規定
        ImageView iv_policies = (ImageView)findViewById(getViewId("iv_policies"));

        iv_policies.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_policie"));
        setImageLayoutWithMargins(iv_policies,
            					  iv_policies.getDrawable(),
            					  SgpUtility.getDisplayWidth(context) - 10,
            					  new Integer[]{5, 2, 5, 0});
        // All setup happens in onCreate, so the button images and the two visibility checks are
        // evaluated once per creation. They are not refreshed when the screen returns to the
        // foreground.
        iv_policies.setOnClickListener(new MenuToPoliciesListener(this));
    }
}

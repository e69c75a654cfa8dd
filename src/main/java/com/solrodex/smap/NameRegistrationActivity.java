/*
 * Lets the user enter a first and a last name, then records them and moves on to the initial data
 * load. onCreate inflates the layout and sizes the title, labels and register button to the
 * display width minus 24, each with its own margins. It also prefills both fields from resource
 * strings and keeps the soft keyboard hidden. registerNames reads both fields, stores the names in
 * SkipSettings and sets the isCommonPrologue preference. It then registers two incentives, starts
 * InitialDataLoadActivity and finishes this activity.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.IncentiveRegistration;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.SkipSettings;

/**
 * 名前登録画面
 */
public class NameRegistrationActivity extends BaseActivity 
{
    /**
     * 登録ボタンが押された際のメソッド
     */
    public void registerNames() 
    {
        AppPreferences prefs = AppPreferences.getInstance();
        String firstName = ((EditText)findViewById(getViewId("et_firstName")))
        						.getText()
        						.toString();
        String lastName = ((EditText)findViewById(getViewId("et_lastName")))
        						.getText()
								.toString();
        // Text is stored exactly as read from the fields, so an emptied field gives an empty name.
        SkipSettings.getInstance().setNames(firstName, lastName);
        // 共通プロローグ不完了にする
        prefs.putDefaultString("isCommonPrologue", "true");
        // The same "true" value is written under isCommonPrologue to both the default and the
        // autosave preference stores, so both stores hold it.
        prefs.putAutosaveString("isCommonPrologue", "true");

        // 名前入力時のインセンティブを貰う
        IncentiveRegistration incentiveCampaign = new IncentiveRegistration(NameRegistrationActivity.this);
        // Incentives "1" and "2" are registered one after the other, each with its own
        // System.currentTimeMillis() reading, so the two timestamps can differ slightly.
        incentiveCampaign.registerIncentive("1", System.currentTimeMillis());
        incentiveCampaign.registerIncentive("2", System.currentTimeMillis());
        // インセンティブ反映後にデータロード処理
        Intent intent = new Intent(getApplicationContext(), InitialDataLoadActivity.class);
        // Calling finish() after startActivity removes this form, so Back from the data load
        // cannot return to it.
        startActivity(intent);
        // アクティビティ終了
        finish();
    }

    /**
     * Releasing Back asks to confirm exit instead of leaving the form, the same handling used by
     * the other screens here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean result = true;
        // 戻る
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            confirmExit();
            result = false;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(resourceHelper.getLayoutId("name_registration_activity_layout"));

		//　タイトル
        ImageView iv_title = (ImageView)findViewById(getViewId("iv_title"));
        iv_title.setImageDrawable(resourceHelper.getDrawable("x01_09_text_00"));
        // The width is the display width minus 24, for example 696 on a 720-pixel display. Margins
        // are given as four values, here 0, 30, 0, 20.
        setImageLayoutWithMargins(iv_title,
        						  iv_title.getDrawable(),
        						  SgpUtility.getDisplayWidth(this) - 24,
        						  new Integer[]{0, 30, 0, 20});
        
        // ファーストネーム文言
        ImageView iv_firstName = (ImageView)findViewById(getViewId("iv_firstName"));
        iv_firstName.setImageDrawable(resourceHelper.getDrawable("x01_09_first_name"));
        setImageLayoutWithMargins(iv_firstName,
        						  iv_firstName.getDrawable(),
        						  SgpUtility.getDisplayWidth(context) - 24,
        						  new Integer[]{0, 30, 0, 20});

        // ラストネーム文言
        ImageView iv_lastName = (ImageView)findViewById(getViewId("iv_lastName"));
        iv_lastName.setImageDrawable(resourceHelper.getDrawable("x01_09_last_name"));
        setImageLayoutWithMargins(iv_lastName,
        						  iv_lastName.getDrawable(),
        						  SgpUtility.getDisplayWidth(context) - 24,
        						  new Integer[]{0, 20, 0, 20});
        
        // maxLengthの説明文
        ImageView iv_maxlength = (ImageView)findViewById(getViewId("iv_maxlength"));
        iv_maxlength.setImageDrawable(resourceHelper.getDrawable("x01_09_text_01"));
        setImageLayoutWithMargins(iv_maxlength,
        						  iv_maxlength.getDrawable(),
        						  SgpUtility.getDisplayWidth(context) - 24,
        						  new Integer[]{0, 20, 0, 20});
        
        // ファーストネームテキスト
        EditText et_firstName = (EditText)findViewById(getViewId("et_firstName"));
        et_firstName.setText(resourceHelper.getResourceString("first_name"));
        // The text size is in pixels from getTitleTextSize, the same size the main page uses for
        // its title and news text.
        et_firstName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        
        setEditTextMargins(et_firstName);
        
        // ラストネームテキスト
        EditText et_lastName = (EditText)findViewById(getViewId("et_lastName"));
        et_lastName.setText(resourceHelper.getResourceString("last_name"));
        et_lastName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        
        setEditTextMargins(et_lastName);
        
        // 登録ボタン
        ImageView iv_registBtn = (ImageView)findViewById(getViewId("iv_registBtn"));
        iv_registBtn.setImageDrawable(resourceHelper.getDrawable("x01_09_btn_registration"));
        setImageLayoutWithMargins(iv_registBtn,
        						  iv_registBtn.getDrawable(),
        						  SgpUtility.getDisplayWidth(this) - 24,
        						  new Integer[]{10, 50, 10, 20});
        iv_registBtn.setOnClickListener(new NameRegistrationSaveClickListener(this));
        
        // 画面遷移時にキーボードが表示されないようにする
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}

/*
 * Builds the settings screen: a three-way speed selector, an on/off pair, first and last name
 * fields filled from the SkipSettings singleton, a name-change button and several titled sections
 * laid out as images. All five selector buttons share one SettingsModeClickListener, while
 * updateSpeedButtons and updateOnOffButtons read the current SkipSettings state and swap each
 * button between its "_on" and "_off" image. Those two methods use the button fields, so they only
 * work after onCreate has looked the views up. onCreate ends by calling both, so the buttons match
 * the stored settings when the screen first appears.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.scenario.SkipSettings;

/**
 * 設定画面に関する処理を担当します。
 * */
public class SettingsActivity extends BaseActivity {

    /** 速度ボタン */
    private ImageView normalButton, fastButton, fullButton;
    /**
     * Resource ids of the speed buttons, resolved by name at the start of onCreate. They are
     * package-visible, so other classes in this package can read them.
     */
    int normalButtonId, fastButtonId, fullButtonId;

    /** オン・オフボタン */
    private ImageView onButton, offButton;
    /**
     * Resource ids of the on/off buttons, resolved the same way as the speed button ids.
     */
    int onButtonId, offButtonId;

    /**
     * One listener instance is created with the activity at construction time and attached to all
     * five selector buttons in onCreate.
     */
    private View.OnClickListener clickListener = new SettingsModeClickListener(this);

    /**
     * 現在の速度設定に合わせて速度ボタンの表示を更新します。
     */
    final void updateSpeedButtons() {
        // Each case turns exactly one of the three images to its "_on" variant and the other two
        // to "_off". A Speed value not listed in the switch leaves the images as they are.
        SkipSettings.Speed skipSpeed = SkipSettings.getInstance().getSpeed();
        switch (skipSpeed) {
            case Batch:
                normalButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_normal_off", "drawable"));
                fastButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_fast_off", "drawable"));
                fullButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_instant_on", "drawable"));
                // Layout is applied again after the image swap because it is computed from the
                // newly set drawable. Each button gets a quarter of the display width, for example
                // 1080 / 4 = 270 px, with 5 px top and bottom margins.
                setImageLayoutWithMargins(normalButton, normalButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(fastButton, fastButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(fullButton, fullButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                break;
            case Fast:
                normalButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_normal_off", "drawable"));
                fastButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_fast_on", "drawable"));
                fullButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_instant_off", "drawable"));
                setImageLayoutWithMargins(normalButton, normalButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(fastButton, fastButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(fullButton, fullButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                break;
            case Normal:
                normalButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_normal_on", "drawable"));
                fastButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_fast_off", "drawable"));
                fullButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_instant_off", "drawable"));
                setImageLayoutWithMargins(normalButton, normalButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(fastButton, fastButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(fullButton, fullButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,
                        new Integer[]{0, 5, 0, 5});
                break;
        }
    }

    /**
     * 現在のオン・オフ設定に合わせてオン・オフボタンの表示を更新します。
     */
    final void updateOnOffButtons() {
        // Same pattern as the speed buttons, with two buttons that each take a third of the
        // display width, for example 1080 / 3 = 360 px.
        SkipSettings.SkipState skipState = SkipSettings.getInstance().getSkipState();
        switch (skipState) {
            case On:
                onButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_on_on", "drawable"));
                offButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_off_off", "drawable"));
                setImageLayoutWithMargins(onButton, onButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(offButton, offButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,
                        new Integer[]{0, 5, 0, 5});
                break;
            case Off:
                onButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_on_off", "drawable"));
                offButton.setImageResource(resourceHelper.getIdentifier("x04_05_btn_off_on", "drawable"));
                setImageLayoutWithMargins(onButton, onButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,
                        new Integer[]{0, 5, 0, 5});
                setImageLayoutWithMargins(offButton, offButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,
                        new Integer[]{0, 5, 0, 5});
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ids are looked up by name through resourceHelper, which does not depend on the layout,
        // so this can run before setContentView.
        normalButtonId = resourceHelper.getIdentifier("iv_nomalBtn", "id");
        fastButtonId = resourceHelper.getIdentifier("iv_fastBtn", "id");
        fullButtonId = resourceHelper.getIdentifier("iv_fullBtn", "id");
        onButtonId = resourceHelper.getIdentifier("iv_onBtn", "id");
        offButtonId = resourceHelper.getIdentifier("iv_offBtn", "id");

        // setContentView must come before any findViewById call below, or those lookups find
        // nothing.
        setContentView(resourceHelper.getLayoutId("settings_activity_layout"));

        setupScreenWithDummy("page_title_setting", null);

        setNavigationButtons();
        // The keyboard stays hidden on entry even though the screen contains the two name
        // EditTexts.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView speedTitle = (ImageView) findViewById(getViewId("iv_speedTitle"));
        speedTitle.setImageDrawable(resourceHelper.getDrawable("x04_05_text_00"));
        // Section titles span the display width minus 24 px, for example 1080 - 24 = 1056 px, with
        // 20 px top and bottom margins.
        setImageLayoutWithMargins(speedTitle, speedTitle.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 20});
        ImageView line1 = (ImageView) findViewById(getViewId("iv_line1"));
        line1.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        ImageView bgmTitle = (ImageView) findViewById(getViewId("iv_bgmTitle"));
        bgmTitle.setImageDrawable(resourceHelper.getDrawable("x04_05_text_01"));
        setImageLayoutWithMargins(bgmTitle, bgmTitle.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 20});
        // These fields must be set before updateSpeedButtons and updateOnOffButtons run at the end
        // of onCreate.
        normalButton = (ImageView) findViewById(normalButtonId);
        fastButton = (ImageView) findViewById(fastButtonId);
        fullButton = (ImageView) findViewById(fullButtonId);

        // オン・オフ
        onButton = (ImageView) findViewById(onButtonId);
        offButton = (ImageView) findViewById(offButtonId);

        // All selector buttons route to the same listener.
        normalButton.setOnClickListener(clickListener);
        fastButton.setOnClickListener(clickListener);
        fullButton.setOnClickListener(clickListener);
        onButton.setOnClickListener(clickListener);
        offButton.setOnClickListener(clickListener);

        // アカウント連携の欄は非表示にする。
        LinearLayout layoutLinkYourAccounts = (LinearLayout) findViewById(resourceHelper.getIdentifier("layout_linkYourAccounts",
                "id"));
        // GONE removes the whole account-link section from layout, although its button is still
        // configured further down.
        layoutLinkYourAccounts.setVisibility(View.GONE);

        LinearLayout layoutUseOtherAccount = (LinearLayout) findViewById(resourceHelper.getIdentifier("layout_useOtherAccount",
                "id"));
        layoutUseOtherAccount.setVisibility(View.GONE);

        ImageView line2 = (ImageView) findViewById(getViewId("iv_line2"));
        line2.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        ImageView nameTitle = (ImageView) findViewById(getViewId("iv_nameTitle"));
        nameTitle.setImageDrawable(resourceHelper.getDrawable("x04_05_text_02"));
        setImageLayoutWithMargins(nameTitle, nameTitle.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 20});
        ImageView firstName = (ImageView) findViewById(getViewId("iv_firstName"));
        firstName.setImageDrawable(resourceHelper.getDrawable("x01_09_first_name"));
        setImageLayoutWithMargins(firstName, firstName.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 10});
        ImageView lastName = (ImageView) findViewById(getViewId("iv_lastName"));
        lastName.setImageDrawable(resourceHelper.getDrawable("x01_09_last_name"));
        setImageLayoutWithMargins(lastName, lastName.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 10});
        EditText tvFirstName = (EditText) findViewById(resourceHelper.getIdentifier("et_firstName", "id"));
        // The name fields start with the names currently stored in SkipSettings, in a pixel text
        // size taken from getTitleTextSize.
        tvFirstName.setText(SkipSettings.getInstance().getFirstName());
        tvFirstName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        setEditTextMargins(tvFirstName);
        EditText tvLastName = (EditText) findViewById(resourceHelper.getIdentifier("et_lastName", "id"));
        tvLastName.setText(SkipSettings.getInstance().getLastName());
        tvLastName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        setEditTextMargins(tvLastName);

        ImageView maxLength = (ImageView) findViewById(getViewId("iv_maxlength"));
        maxLength.setImageDrawable(resourceHelper.getDrawable("x01_09_text_01"));
        setImageLayoutWithMargins(maxLength, maxLength.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 10, 0, 20});
        ImageView changeBtn = (ImageView) findViewById(resourceHelper.getIdentifier("iv_changeBtn", "id"));
        changeBtn.setImageDrawable(resourceHelper.getDrawable("x04_05_btn_change"));
        // The change button gets its own listener instead of the shared selector listener.
        changeBtn.setOnClickListener(new SettingsNameChangeClickListener(this));
        setImageLayoutWithMargins(changeBtn, changeBtn.getDrawable(), SgpUtility.getDisplayWidth(context) / 2,
                new Integer[]{0, 20, 0, 20});

        ImageView line3 = (ImageView) findViewById(getViewId("iv_line3"));
        line3.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        ImageView linkAccountsTitle = (ImageView) findViewById(getViewId("iv_linkAccountsTitle"));
        linkAccountsTitle.setImageDrawable(resourceHelper.getDrawable("x04_05_text_04"));
        setImageLayoutWithMargins(linkAccountsTitle, linkAccountsTitle.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 20});
        ImageView linkyouraccountsBtn = (ImageView) findViewById(getViewId("iv_linkyouraccountsBtn"));
        linkyouraccountsBtn.setImageDrawable(resourceHelper.getDrawable("x04_05_btn_linkyouraccounts"));
        linkyouraccountsBtn.setOnClickListener(new SettingsUnimplementedClickListener(this));
        // The account buttons are narrower than the titles: display width minus 120 px, for
        // example 960 px on a 1080 px display.
        setImageLayoutWithMargins(linkyouraccountsBtn, linkyouraccountsBtn.getDrawable(), SgpUtility.getDisplayWidth(context) - 120,
                new Integer[]{0, 20, 0, 20});

        ImageView line4 = (ImageView) findViewById(getViewId("iv_line4"));
        line4.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

        ImageView useAccountTitle = (ImageView) findViewById(getViewId("iv_useAccountTitle"));
        useAccountTitle.setImageDrawable(resourceHelper.getDrawable("x04_05_text_05"));
        setImageLayoutWithMargins(useAccountTitle, useAccountTitle.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
                new Integer[]{0, 20, 0, 20});
        ImageView useotheraccountBtn = (ImageView) findViewById(getViewId("iv_useotheraccountBtn"));
        useotheraccountBtn.setImageDrawable(resourceHelper.getDrawable("x04_05_btn_useotheraccount"));
        // This button sits inside the section hidden above with View.GONE.
        useotheraccountBtn.setOnClickListener(new SettingsComingSoonClickListener(this));
        setImageLayoutWithMargins(useotheraccountBtn, useotheraccountBtn.getDrawable(), SgpUtility.getDisplayWidth(context) - 120,
                new Integer[]{0, 20, 0, 20});

        // With sound disabled, the whole BGM section is removed from the layout.
        if (!isSoundEnabled()) {
            LinearLayout layoutBgm = (LinearLayout) findViewById(resourceHelper.getIdentifier("layout_bgm", "id"));
            layoutBgm.setVisibility(View.GONE);
        }

        // Final step: paints the selector buttons from the current settings, which needs every
        // button field assigned above.
        updateSpeedButtons();
        updateOnOffButtons();

    }

}

/*
 * Shows the policy screen with two full-width image buttons, one for the privacy policy and one
 * for the terms of use, plus the shared navigation buttons. Each button first gets its drawable,
 * then setImageLayoutWithMargins sizes it from that drawable, then it gets its own click listener,
 * which is given this activity.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;

/**
 * [ポリシー]ページクラス制御
 *
 */
public class PoliciesActivity extends BaseActivity {

    /**
     * [ポリシー]ページを作成する
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面の設定
        setContentView(resourceHelper.getLayoutId("policies_activity_layout"));

        // 画面のタブの設定
        setupScreenWithDummy("page_title_policy", null);

        // 下部のナビゲーションの設定
        setNavigationButtons();

        // 個人情報保護方針イベントの設定
        ImageView privacyButton = (ImageView) findViewById(getViewId("iv_privavyBtn"));
        privacyButton.setImageDrawable(resourceHelper.getDrawable("x04_11_btn_privacy"));
        // Both buttons are sized to the display width less 10 pixels and differ only in the last
        // margin value, 2 here and 0 for the terms button.
        setImageLayoutWithMargins(
                privacyButton,
                privacyButton.getDrawable(),
                SgpUtility.getDisplayWidth(this) - 10,
                new Integer[] {
                        5,
                        0,
                        5,
                        2
                });
        privacyButton.setOnClickListener(new PoliciesPrivacyClickListener(this));

        // 「利用規約」イベントの設定
        ImageView termsButton = (ImageView) findViewById(this.getViewId("iv_termOfUseBtn"));
        termsButton.setImageDrawable(resourceHelper.getDrawable("x04_11_btn_term"));
        setImageLayoutWithMargins(
                termsButton,
                termsButton.getDrawable(),
                SgpUtility.getDisplayWidth(this) - 10,
                new Integer[] {
                        5,
                        0,
                        5,
                        0
                });
        termsButton.setOnClickListener(new PoliciesTermsClickListener(this));

    }

}

/*
 * Shows the privacy policy in a WebView, preferring a copy stored under the app's files/policy
 * folder and falling back to a built-in URL taken from resources. onDestroy releases the WebView
 * before the base class's own teardown runs.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * [個人情報保護方針]ページクラス
 *
 */
public class PrivacyPolicyActivity extends BaseActivity {

    /** Web内容の表示画面*/
    WebView webView;

    /**
     * [個人情報保護方針]ページを作成する
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面の設定
        setContentView(resourceHelper.getLayoutId("webview_layout"));

        // 画面のタブの設定
        setupScreenWithDummy("page_title_privacy_policy", null);

        // 下部のナビゲーションの設定
        setNavigationButtons();

        // webViewの取得
        webView = (WebView) findViewById(getViewId("wv_mainView"));

        // files/policy/ にあればそれを、無ければassetsのファイルを表示する
        File policyFile = new File(
                getFilesDir().getAbsolutePath()
                + "/policy/"
                + "html_policy.html");
        resourceHelper.logDebug(logTag, "Path [ " + policyFile.getAbsolutePath() + " ]");

        // The local file's absolute path is put into the html_file_path_policy_format string, so
        // that format needs a placeholder for the path.
        if(policyFile.exists()) {
            resourceHelper.logDebug(logTag, "files/policy/にファイルが存在");
            webView.loadUrl(
                    String.format(
                            resourceHelper.getResourceString("html_file_path_policy_format"),
                            policyFile.getAbsolutePath()));
        } else {
            resourceHelper.logDebug(logTag, "assetsにファイルが存在");
            webView.loadUrl(resourceHelper.getResourceString("html_file_path_policy"));
        }
    }


    @Override
    public void onDestroy() {
        // The WebView is taken out of its parent layout before destroy() is called, and the field
        // is set to null afterwards; clearCache(true) also deletes the disk cache, not only the
        // memory cache.
        RelativeLayout relativeLayout =
                (RelativeLayout) findViewById(getViewId("layout_webViweBase"));

        if(webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            if(relativeLayout != null) {
                relativeLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}

/*
 * Shows one startup-guide page in a WebView. onCreate reads the "guideId" extra and fills a
 * resource-string format with the app's files directory plus "/content/" and that id to build the
 * URL it loads. onDestroy detaches and destroys the WebView before calling super.onDestroy.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * 起動ガイドの選択した画像をWebViewで表示します。
 * */
public class StartupGuideDetailActivity extends BaseActivity {
	
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("webview_layout"));

		setupScreenWithDummy("page_title_guide", null);

		setNavigationButtons();
		Intent intent = getIntent();
		
		// ガイドIDを取得
		String guideId = intent.getStringExtra("guideId");

		webView = (WebView) findViewById(resourceHelper.getIdentifier("wv_mainView", "id"));
		// Format arguments are, in order, the content directory and then the guide id.
		String filePath = String.format(resourceHelper.getResourceString("html_file_path_startup_guide_format"),
                this.getFilesDir() + "/content/",
                guideId);
		webView.loadUrl(filePath);

	}

	@Override
	public void onDestroy() {
        // webView解除
        RelativeLayout rl = (RelativeLayout) this.findViewById(getViewId("layout_webViweBase"));
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            if (rl != null) {
                rl.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            // Clearing the field means a repeated teardown skips the block.
            webView = null;
        }
		super.onDestroy();
	}

}

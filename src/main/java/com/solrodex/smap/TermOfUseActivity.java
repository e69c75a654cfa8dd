/*
 * Shows the terms of use in a WebView. A copy at policy/html_tou.html under the files directory is
 * preferred, loaded through the html_file_path_policy_format string; otherwise the guide URL from
 * resources is loaded. onDestroy tears down the WebView before the base class runs.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;

public class TermOfUseActivity extends BaseActivity {
	
	
	WebView webView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Setup layout
		setContentView(resourceHelper.getLayoutId("webview_layout"));
		setupScreenWithDummy("page_title_term_of_use", null);
		setNavigationButtons();

		webView = (WebView) findViewById(getViewId("wv_mainView"));
		
		File termsFile = new File(this.getFilesDir().getAbsolutePath() + "/policy/" + "html_tou.html");
		resourceHelper.logDebug(logTag, "Path [ " +termsFile.getAbsolutePath() + " ]");
		
		
		if(termsFile.exists()) {
			resourceHelper.logDebug(logTag, "files/policy/にファイルが存在");
			// The format string gets the file's absolute path as its single argument.
			webView.loadUrl(String.format(resourceHelper.getResourceString("html_file_path_policy_format"), termsFile.getAbsolutePath()));
		}
		else {
			resourceHelper.logDebug(logTag, "assetsにファイルが存在");
			webView.loadUrl(resourceHelper.getResourceString("html_file_path_term_of_use_guide"));
		}
	}
	
	@Override
	public void onDestroy() {	

		RelativeLayout layout = (RelativeLayout) findViewById(getViewId("layout_webViweBase"));
		
		// Skipped when the view was never set; the field is nulled at the end so the destroyed
		// instance is not used again.
		if (webView != null) {
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			if (layout != null)
				layout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		
		
		super.onDestroy();
	}

}

/*
 * Shows one news article in a WebView by loading a local HTML file. The file path is built from a
 * resource format string, the content directory under getFilesDir and the newsId extra of the
 * starting intent. onDestroy stops and clears the WebView, detaches it from layout_webViweBase and
 * destroys it, all before calling super.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * ニュース詳細Activity
 */
public class NewsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	setContentView(resourceHelper.getLayoutId("webview_layout"));
    	setupScreenWithDummy("page_title_news_detail", null);
        setNavigationButtons();
        
        // newsIdを取得
        String newsId = getIntent().getStringExtra("newsId");
        webView = (WebView)findViewById(resourceHelper.getIdentifier("wv_mainView", "id"));

        // HTMLファイルの読み込み
        webView.loadUrl(String.format(resourceHelper.getResourceString("html_file_path_news_format"), getFilesDir() + "/content/", newsId));
	}

	WebView webView;

	/**
	 * WebViewをレイアウトから外してから破棄する
	 */
	@Override
	public void onDestroy ()
	{
		RelativeLayout layout = (RelativeLayout)findViewById(getViewId("layout_webViweBase"));

		if(webView != null) 
		{
			// WebViewを削除
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			
			if(layout != null) 
			{
				layout.removeView(webView);
			}
			
			webView.removeAllViews();
			webView.destroy();
			// Nulling the field makes any later teardown skip this block.
			webView = null;
		}
		super.onDestroy();
	}
}

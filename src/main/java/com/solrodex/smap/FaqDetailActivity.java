/*
 * Shows one FAQ page, chosen by the "faqId" extra, as a local HTML file in a WebView. It also
 * opens an inquiry email when started by a VIEW intent for a mail link. openInquiryMail fills the
 * mail body with device and app details and hands it to a mail app. onDestroy detaches and
 * destroys the WebView before the base class teardown runs.
 */
package com.solrodex.smap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.SgpUtility;

import java.util.Locale;

/**
 * よくある質問詳細画面用のアクティビティクラス
 */
public class FaqDetailActivity extends BaseActivity
{
	WebView webView;

	/** 問い合わせメールの作成画面を開く */
	private void openInquiryMail() {
		// メール作成画面
		String servicePartName = getShareUrl();
		String manufacturerName = Build.MANUFACTURER;
		String modelName = Build.MODEL;
		String makerAndModel = new StringBuilder(manufacturerName).append(" ").append(modelName).toString();
		String osVersion = Build.VERSION.RELEASE;
		String ownId = String.valueOf(getAppBean().getTerminalId());
		String localeCode = Locale.getDefault().getCountry();

		// The resource format takes five values in this order: share URL, maker and model, OS
		// release, terminal ID and country code.
		String content = String.format(
								resourceHelper.getResourceString("inquiry_mail_text_format"),
								servicePartName, makerAndModel, osVersion, ownId, localeCode);

		try {
			// ACTION_SENDTO with a bare "mailto:" URI targets mail apps, and the recipient comes
			// from resources through EXTRA_EMAIL. If no mail app exists, startActivity throws
			// ActivityNotFoundException and a message is shown instead.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			String[] to = { resourceHelper.getResourceString("inquiry_mail_address") };
			intent.putExtra(Intent.EXTRA_EMAIL, to);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// メーラーが無い場合
			SgpUtility.showMessage(context, resourceHelper.getResourceString("dialog_msg_invite_call_mailer_error"));
		}
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			  
			Uri pathUri = getIntent().getData();
			// Every occurrence of "test" and "dev" is removed, not only a suffix; for example
			// "com.example.apptest" becomes "com.example.app", which is then compared with the
			// link host.
			String packageName = getPackageName().replace("test","").replace("dev","");
			
			String mailtoHost =  "mailto";
		
		    // Two link forms open the mail screen: host "mailto", or host equal to the trimmed
		    // package name with path "/mailto". finish() only marks the activity to close, so the
		    // rest of onCreate still runs.
		    if (pathUri != null && pathUri.getHost().equals(mailtoHost)) {
		    	openInquiryMail();
		        finish();
		    } else  if (pathUri != null && pathUri.getHost().equals(packageName)) {
				String path = "/mailto";
				if(path.equals(pathUri.getPath())){
			    	openInquiryMail();

			    	finish();
				}
			}
	  }
			    
		setContentView(resourceHelper.getLayoutId("webview_layout"));
		setupScreenWithDummy("page_title_faq", null);
		setNavigationButtons();
		
		Intent intent = getIntent();
		String faqId = intent.getStringExtra("faqId");
		
        webView = (WebView)findViewById(resourceHelper.getIdentifier("wv_mainView", "id"));
        // The format receives the app's content folder and the FAQ ID to build the page URL.
        String url = String.format(resourceHelper.getResourceString("html_file_path_faq_format"),
        		this.getFilesDir() + "/content/", faqId);
        webView.loadUrl(url);
	}
	
	@Override
	public void onDestroy() {
		// The WebView is stopped, its clients are cleared and it is removed from its parent layout
		// before destroy() is called; the field is then set to null.
		RelativeLayout layout = (RelativeLayout)findViewById(getViewId("layout_webViweBase"));

		if (webView != null) {
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			if (layout != null) {
				layout.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}
}

/*
 * Popup announcing new mail. onCreate sets the message text in the title size and site colour,
 * then loads two button images from the assets and sizes each to half the display width. One
 * button leads to the mailbox through MailBoxNavigationListener, and the other closes through
 * CloseButtonListener. Releasing Back asks for exit confirmation.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;

import java.io.IOException;
import java.io.InputStream;

/**
 * A popup screen shown when new 
 * mail is in the user's Inbox.
 *
 */
public class YouHaveGotMailActivity extends BaseActivity {

	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back is intercepted, and returning false reports the event as not
		// consumed. The key press itself still reaches the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			this.confirmExit();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns null when the asset cannot be opened, and decodeStream can also return null for
	 * undecodable data. The stream is closed by try-with-resources in either case.
	 */
	public Bitmap loadAssetBitmap(String imgfilename) {
		Bitmap bitmap = null;
		try (InputStream in = this.getResources().getAssets().open(imgfilename)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException ioe) {
			bitmap = null;
		}
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(resourceHelper.getLayoutId("you_have_got_mail_activity_layout"));
		

		TextView tv = (TextView) findViewById(getViewId("tv_getMailMessageText"));
		tv.setText(resourceHelper.getResourceString("you_have_got_mail_message"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTitleTextSize());
		tv.setTextColor(this.getColor("site_color"));

		//Go To MailBox
		ImageView goToMailBoxButton = (ImageView) findViewById(getViewId("iv_gotoMailBoxBtn"));
		goToMailBoxButton.setImageBitmap(null);
		goToMailBoxButton.setImageBitmap(loadAssetBitmap("commons/x00_01_btn_mail_goto.png"));
		// Both buttons target half the display width; only the second margin differs, 0 here and
		// 30 for the close button.
		this.setImageLayoutWithMargins(goToMailBoxButton, goToMailBoxButton.getDrawable(), (SgpUtility.getDisplayWidth(this)/2), new Integer[]{5,0,5,5});
		goToMailBoxButton.setOnClickListener(new MailBoxNavigationListener(this));
		
		//Close Button
		ImageView skipMailBoxButton = (ImageView) findViewById(getViewId("iv_skipMailBoxBtn"));
		skipMailBoxButton.setImageBitmap(null);
		skipMailBoxButton.setImageBitmap(loadAssetBitmap("commons/x00_01_btn_mail_skip.png"));
		this.setImageLayoutWithMargins(skipMailBoxButton, skipMailBoxButton.getDrawable(), (SgpUtility.getDisplayWidth(this)/2), new Integer[]{5,30,5,5});
		skipMailBoxButton.setOnClickListener(new CloseButtonListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}

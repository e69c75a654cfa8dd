/*
 * On a tap, shows the title bar, hides the tap label and clears its animation. When the still has
 * a non-blank title, it also shows the message layout with its background image and the title
 * text.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PhotoEnlargeMessageClickListener implements View.OnClickListener {

	/** フォト拡大表示画面 */
	final PhotoEnlargeActivity activity;
	
	PhotoEnlargeMessageClickListener(PhotoEnlargeActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		((LinearLayout) activity.findViewById(activity.resourceHelper.getIdentifier("titleBar", "id"))).setVisibility(View.VISIBLE);
		
		activity.tapLabel.setVisibility(View.GONE);
		// アニメーションを終了
		activity.tapLabel.setAnimation(null);
		
		String imageTitle = activity.stillInfo.getTitle();
		// A null or whitespace-only title skips the message layout entirely. For example, "  "
		// trims to length 0 and is skipped.
		if (null != imageTitle && imageTitle.trim().length() != 0) {
			// メッセージ表示レイアウトをVISIBLE
			((RelativeLayout)activity.findViewById(activity.resourceHelper.getIdentifier("layout_msg", "id"))).setVisibility(View.VISIBLE);
			
			((ImageView)activity.findViewById(activity.getViewId("iv_msg"))).setImageDrawable(
				activity.resourceHelper.getDrawable("x02_14_mess_base")
			);
			
			((TextView)activity.findViewById(activity.resourceHelper.getIdentifier("tv_msg","id"))).setText(imageTitle);
		}
	}
}

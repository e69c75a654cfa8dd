/*
 * When a category is picked in the spinner, stores it as the owner name, rebuilds the bonus list
 * adapter for that name and swaps the spinner background to match.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.AdapterView;

/**
 * フォトボーナス画面：フォトカテゴリスピナーリスナー<br>
 * フォトボーナスの項目を、選択した項目に絞り込む
 */
class PhotoBonusSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PhotoBonusActivity activity;
	
	PhotoBonusSpinnerListener(PhotoBonusActivity activity_) {
		this.activity = activity_;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// フィルタ用のオーナー名
		activity.ownerName = (String)activity.categorySpinner.getSelectedItem();
		
		// ボーナス一覧にアダプタを適応
		activity.bonusListView.setAdapter(activity.createBonusAdapter());
		
		// The background is chosen by comparing the selection with the all, invitee and inviter
		// labels, in that order. A name that matches none of them keeps the current background.
		if (activity.allLabel.equals(activity.ownerName)) {
			activity.categorySpinner.setBackgroundDrawable(activity.resourceHelper.getDrawable("x02_07_allphoto"));
		} else if (activity.inviteeLabel.equals(activity.ownerName)) {
			activity.categorySpinner.setBackgroundDrawable(activity.resourceHelper.getDrawable("x02_15_fb_pur"));
		} else if (activity.inviterLabel.equals(activity.ownerName)) {
			activity.categorySpinner.setBackgroundDrawable(activity.resourceHelper.getDrawable("x02_15_fb_inviter"));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

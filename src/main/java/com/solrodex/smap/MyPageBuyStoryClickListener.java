/*
 * On click, finds the episode for the current scenario ID kept in preferences and opens
 * BuyStoryDetailActivity for that episode's character.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.entity.Episode;

/**
 * マイページ：「物語を購入」ボタン押下時イベント
 */
class MyPageBuyStoryClickListener implements View.OnClickListener{
  
	/** マイページ */
	final MyPageActivity activity;
	
	MyPageBuyStoryClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		// The episode is looked up by the current scenario ID stored in preferences.
		Episode episode = LoadDataManager.getInstance().findEpisode(AppPreferences.getInstance().getDefaultString(PrefKeys.CURRENT_SCENARIO_ID));
		// When no episode matches the stored ID, the click does nothing: no screen opens and no
		// message is shown.
		if (null != episode) {
			String characterId = episode.getCharacterId();
			Intent intent = new Intent(activity.getApplicationContext(), BuyStoryDetailActivity.class);
			// The character ID is passed under the extra key "characterId".
			intent.putExtra("characterId", characterId);
			activity.startActivity(intent);
		}
	}
}

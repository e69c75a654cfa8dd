/*
 * Handles five settings buttons that share this listener and tells them apart by comparing the
 * tapped view's id with ids held by SettingsActivity. The normal, fast and full buttons set the
 * speed in the SkipSettings singleton and redraw the speed buttons. The on and off buttons set the
 * skip state, redraw those buttons and notify BgmManager.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.debug.BgmManager;
import com.solrodex.smap.scenario.SkipSettings;

class SettingsModeClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsModeClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		SkipSettings skip = SkipSettings.getInstance();
		int viewResId = view.getId();
		// At most one branch matches; a view whose id equals none of the five activity ids does
		// nothing.
		if(viewResId == activity.normalButtonId){
			// Tapping the option that is already active changes nothing and skips the redraw.
			if(skip.getSpeed() != SkipSettings.Speed.Normal){
				SkipSettings.getInstance().setSpeed(SkipSettings.Speed.Normal);
				// A speed change refreshes the speed buttons; a skip-state change refreshes the
				// on/off buttons.
				activity.updateSpeedButtons();
			}
		}else if(viewResId == activity.fastButtonId){
			if(skip.getSpeed() != SkipSettings.Speed.Fast){
				SkipSettings.getInstance().setSpeed(SkipSettings.Speed.Fast);
				activity.updateSpeedButtons();
			}
		}else if(viewResId == activity.fullButtonId){
			if(skip.getSpeed() != SkipSettings.Speed.Batch){
				SkipSettings.getInstance().setSpeed(SkipSettings.Speed.Batch);
				activity.updateSpeedButtons();
			}
		}else if(viewResId == activity.onButtonId){
			if(skip.getSkipState() != SkipSettings.SkipState.On){
				SkipSettings.getInstance().setSkipState(SkipSettings.SkipState.On);
				activity.updateOnOffButtons();
				// Turning skip on calls BgmManager.onActivityResumed and turning it off calls
				// startHandler; both calls happen only when the state actually changed.
				BgmManager.getInstance().onActivityResumed(activity.context);
			}
		}else if(viewResId == activity.offButtonId){
			if(skip.getSkipState() != SkipSettings.SkipState.Off){
				SkipSettings.getInstance().setSkipState(SkipSettings.SkipState.Off);
				activity.updateOnOffButtons();
				BgmManager.getInstance().startHandler(activity.context);
			}
		}
	}
}

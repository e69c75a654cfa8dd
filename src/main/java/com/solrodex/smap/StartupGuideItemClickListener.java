/*
 * Opens StartupGuideDetailActivity for a tapped guide row and passes the item's startup guide id
 * as the "guideId" extra. A null item is ignored.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.StartupGuideItem;

class StartupGuideItemClickListener implements AdapterView.OnItemClickListener {
	final StartupGuideListActivity activity;

	StartupGuideItemClickListener(StartupGuideListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast requires the adapter to hold StartupGuideItem objects; any other type throws
		// ClassCastException here.
		final StartupGuideItem item = (StartupGuideItem)parent.getItemAtPosition(position);
		if (item != null) {
			Intent intent = new Intent(activity, StartupGuideDetailActivity.class);
			intent.putExtra("guideId", item.getStartupGuideId());
			activity.startActivity(intent);
		}
	}
}

/*
 * Opens FaqDetailActivity for a tapped FAQ row, putting the item's id in the "faqId" extra. A row
 * whose adapter item is null is ignored, and the cast requires the list's adapter to hold FaqItem
 * objects.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.FaqItem;

class FaqItemClickListener implements AdapterView.OnItemClickListener {
	final FaqListActivity activity;
	
	FaqItemClickListener(FaqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FaqItem item = (FaqItem)parent.getItemAtPosition(position);

		if (item != null) {
			Intent intent = new Intent(this.activity, FaqDetailActivity.class);
			intent.putExtra("faqId", item.getId());
			this.activity.startActivity(intent);
		}
	}
}

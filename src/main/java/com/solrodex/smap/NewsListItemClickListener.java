/*
 * When a news row is tapped, marks the item read in memory and opens NewsDetailActivity for that
 * item's content ID.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.NewsItem;

/**
 * ニュースリスト画面：ニュースリスト項目をクリックした場合のイベント処理用<br>
 * ニュース詳細画面を表示する
 */
class NewsListItemClickListener implements AdapterView.OnItemClickListener {
	final NewsListActivity activity;
	
	NewsListItemClickListener(NewsListActivity newsListActivity) {
		activity = newsListActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewsItem item = (NewsItem) parent.getItemAtPosition(position);
		
		// A null item at the tapped position is ignored. Otherwise the read flag is set to 1 and
		// the content ID is passed under "newsId".
		if (item != null) {
			item.setReadendFlg(1);
			Intent intent = new Intent(activity, NewsDetailActivity.class);
			intent.putExtra("newsId", item.getContentId());
			activity.startActivity(intent);
		}
	}
}

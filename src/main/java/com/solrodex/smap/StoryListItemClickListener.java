/*
 * Opens the story detail screen for a tapped list item, passing the screen's characterId and the
 * episode id as scenarioId.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.Episode;

import org.apache.commons.lang.StringUtils;

//STORY一覧項目　クリック
class StoryListItemClickListener implements AdapterView.OnItemClickListener {
        final StoryInfoActivity activity;

        StoryListItemClickListener(StoryInfoActivity a) { activity = a; }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's items must be Episode objects, otherwise this cast fails.
            Episode episode = (Episode)parent.getItemAtPosition(position);

            if (episode != null) {
                // シナリオ詳細画面へ遷移
                if (StringUtils.isNotBlank(episode.getStoryUrl())) {
                    Intent toStoryDetailIntent = new Intent(activity, StoryDetailActivity.class);
                    toStoryDetailIntent.putExtra("characterId", activity.characterId);
                    toStoryDetailIntent.putExtra("scenarioId", episode.getId());
                    activity.startActivity(toStoryDetailIntent);
                }
            }
        }
}

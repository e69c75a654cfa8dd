/*
 * Lists the episodes of one character, chosen by the characterId intent extra. onCreate builds the
 * screen, fills the inner adapter with LoadDataManager's episodes for that id and sends item taps
 * to StoryListItemClickListener. Each row shows the episode's outline image from the content
 * folder under the files directory, or hides it when none is named or loadable.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.Episode;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StoryInfoActivity extends BaseActivity {
	
	// ADAPTER RELATED ---------------------------------
	private LayoutInflater inflater;
	private ListView listView;
	private ArrayAdapter<Episode> adapter;
	
	/**
	 * Package-visible and set once in onCreate from the intent; it is null when the extra is
	 * missing.
	 */
	String characterId;
	
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new StoryListItemClickListener(this);
	}
	
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(resourceHelper.getLayoutId("story_info_activity_layout"));
		this.setupScreenWithDummy("page_title_story_info", null);
		this.setNavigationButtons();
		
		this.characterId = this.getIntent().getStringExtra("characterId");
		
		// Initialize inflater to create a list view
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = (ListView)this.findViewById(resourceHelper.getIdentifier("lv_storyList", "id"));


		// Initialize the adapter
		this.adapter = new StoryInfoAdapter(this, LoadDataManager.getInstance().getEpisodes(this.characterId));
		this.listView.setAdapter(adapter);
		this.listView.setScrollingCacheEnabled(false);
		this.listView.setOnItemClickListener(createItemClickListener());
	}
	
	@Override
	protected void onDestroy() {
		// The references are nulled before super.onDestroy, so the finished activity no longer
		// holds the list, adapter or inflater.
		this.listView = null;
		this.adapter = null;
		this.inflater = null;
		super.onDestroy();
	}
	
	
	/**
	 * StoryInfo Adapter
	 */
	private class StoryInfoAdapter extends ArrayAdapter {

		/**
		 * Kept alongside the list given to super, so getCount and getStoryAt read the same
		 * episodes.
		 */
		private final List<Episode> items;
		private final Context context;
		private final String contentPath; // /files/content/

		@SuppressWarnings("unchecked")
		public StoryInfoAdapter(Context context, List<Episode> items) {
			super(context, 0, items);
			this.items = items;
			this.context = context;
			// The files directory path with /content/ appended, which is the folder ImageLoader is
			// given for outline images.
			this.contentPath = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/content/").toString();
		}

		public Episode getStoryAt(int position) {
			return this.items.get(position);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getStoryAt(position);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled and a view is inflated only when none is offered, so every branch
			// below sets the image visibility explicitly.
			if (view == null) {
				view = StoryInfoActivity.this.inflater.inflate(StoryInfoActivity.this.resourceHelper.getLayoutId("story_info_listview_layout"), null);
			}

			Episode item = this.items.get(position);

			ImageView storyImage = (ImageView)view.findViewById(StoryInfoActivity.this.resourceHelper.getIdentifier("iv_story", "id"));

			// A blank outline key means the episode has no image, so the row hides the ImageView
			// instead of keeping a recycled row's picture.
			if(StringUtils.isNotBlank(item.getOutlineKeyName())) {
				Bitmap img = ImageLoader.loadBitmap(item.getOutlineKeyName(), this.contentPath);
				if(img != null) {
					storyImage.setImageBitmap(null);
					storyImage.setImageBitmap(img);
					storyImage.setVisibility(View.VISIBLE);
				} else {
					// The sizing call below still runs for a hidden image, with a target width of
					// display width minus 10 and the margin array 5, 2, 5, 0.
					storyImage.setVisibility(View.GONE);
				}
				
				/*Full Width*/
				StoryInfoActivity.this.setImageLayoutWithMargins(storyImage, storyImage.getDrawable(), SgpUtility.getDisplayWidth(context)-10, new Integer[]{5,2,5,0});
			} else {
				storyImage.setVisibility(View.GONE);
			}
			
			return view;
		}
	}

}

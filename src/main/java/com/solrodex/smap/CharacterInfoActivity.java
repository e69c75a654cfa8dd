/*
 * Lists every character from LoadDataManager.getCategories() with its info image, loaded from
 * files/content/, and passes row taps to CharacterItemClickListener. onCreate stores the system
 * LayoutInflater before attaching CharacterInfoAdapter, whose getView inflates rows through that
 * field. onDestroy clears the list, adapter and inflater references.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.solrodex.smap.entity.CharacterItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CharacterInfoActivity extends BaseActivity
{
	private ListView listView;

	private ArrayAdapter<CharacterItem> adapter;

	private LayoutInflater inflater;

	/**
	 * Returns the item click listener for the character list.
	 */
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new CharacterItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("character_info_activity_layout"));

		// This screen calls setTitleText without the header image, unlike the other list screens.
		setTitleText("page_title_character_info", null);

		// Assigned before setAdapter below because the adapter's getView inflates each row through
		// this field.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView)findViewById(resourceHelper.getIdentifier("lv_characterList", "id"));

		// キャラクター一覧の取得
		LoadDataManager cm = LoadDataManager.getInstance();
		adapter = new CharacterInfoAdapter(this, cm.getCategories());
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(createItemClickListener());

	}

	@Override
	protected void onDestroy()
	{
		listView = null;

		adapter = null;

		inflater = null;

		super.onDestroy();
	}

	private class CharacterInfoAdapter extends ArrayAdapter
	{
		private final List<CharacterItem> characters;
		private final Context context;
		private final String contentPath;

		public CharacterInfoAdapter(Context context, List<CharacterItem> chitems)
		{
			super(context, 0, chitems);

			this.characters = chitems;
			this.context = context;
			// Built once from the app's files directory; every row's info image key is resolved
			// against this folder.
			this.contentPath = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/content/").toString();
		}

		public CharacterItem getCharacter(int position) {
			return characters.get(position);
		}

		@Override
		public int getCount() {
			return characters.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the CharacterItem at the position by way of getCharacter.
			return this.getCharacter(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				convertView = inflater.inflate(resourceHelper.getLayoutId("character_info_listview_layout"), null);
			}

			final CharacterItem character = characters.get(position);

			ImageView image = (ImageView)convertView.findViewById(resourceHelper.getIdentifier("iv_character", "id"));

			// A blank info key name hides the row image. Otherwise the bitmap is loaded by that
			// key and the view is made visible when an image comes back.
			if(StringUtils.isNotBlank(character.getCharacterInfoKeyName())) {
				Bitmap cImage = ImageLoader.loadBitmap(character.getCharacterInfoKeyName(), contentPath);
				if(cImage != null) {
					image.setImageBitmap(null);
					image.setImageBitmap(cImage);
					image.setVisibility(View.VISIBLE);
				}
				// Sizes the image to the full display width from the drawable the view holds after
				// the load attempt.
				Drawable ld = image.getDrawable();
				setImageLayout(image, ld, SgpUtility.getDisplayWidth(context));
			} else {
				image.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

}

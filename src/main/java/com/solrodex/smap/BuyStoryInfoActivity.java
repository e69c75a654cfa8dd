/*
 * Lists every character from LoadDataManager.getCategories() as an image row showing the
 * character's intro picture, read from the app's files/content/ folder. onCreate sets the layout
 * and header and stores the system LayoutInflater in a field. The inner adapter inflates its rows
 * through that field. onCreate then attaches the adapter and BuyStoryItemClickListener, and
 * onDestroy drops the references to the list, adapter and inflater.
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

/**
 * 「話を買う画面」のアクティビティクラス
 */
public class BuyStoryInfoActivity extends BaseActivity
{
	/**
	 * キャラクター一覧を表示させるListView
	 */
	private ListView listView;

	/**
	 * ListView表示のためのアダプタ
	 */
	private ArrayAdapter<CharacterItem> adapter;

	/**
	 * カスタムLayoutの設定を行うLayoutInflater
	 */
	private LayoutInflater inflater;
	
	/**
	 * Returns the item click listener for the character list.
	 */
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new BuyStoryItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("buy_story_activity_layout"));

		setupHeaderScreen("page_title_buy_story", (Object[])null);

		// Must be assigned before setAdapter below, because BuyStoryCharacterAdapter.getView
		// inflates rows through this field.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView)findViewById(resourceHelper.getIdentifier("lv_characterList", "id"));

		// キャラクター一覧の取得
		LoadDataManager cm = LoadDataManager.getInstance();
		adapter = new BuyStoryCharacterAdapter(this, cm.getCategories());
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		// ListViewのアイテム選択時のイベントの追加を行う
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

	/**
	 * キャラクター一覧リスト表示用のアダプタ
	 */
	private class BuyStoryCharacterAdapter extends ArrayAdapter
	{
		/**
		 * リスト表示に使用するキャラクター一覧リスト
		 */
		private final List<CharacterItem> characters;
		/**
		 * 画像が保存されているフォルダのパス
		 */
		private final String contentPath;
		/**
		 * Context
		 */
		private final Context context;

		public CharacterItem getCharacter(int position) {
			return characters.get(position);
		}

		public BuyStoryCharacterAdapter(Context context, List<CharacterItem> characters)
		{
			super(context, 0, characters);

			this.characters = characters;
			this.context = context;
			// The folder path ends in "/content/", is built once, and is passed to ImageLoader for
			// every row.
			this.contentPath = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/content/").toString();
		}

		@Override
		public int getCount() {
			return characters.size();
		}

		@Override
		public Object getItem(int position) {
			// Delegates to getCharacter, so it returns the same CharacterItem the row at that
			// position was drawn from.
			return this.getCharacter(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				convertView = inflater.inflate(
						resourceHelper.getLayoutId("buy_story_listview_layout"), null);
			}

			CharacterItem character = characters.get(position);

			// Rows are recycled, so visibility is set on every path below: shown when a bitmap
			// loads, hidden when the intro key name is blank or the load returns null.
			ImageView image = (ImageView)convertView.findViewById(resourceHelper.getIdentifier("iv_character", "id"));

			// 内部ストレージから画像を読み込んで表示
			if(StringUtils.isNotBlank(character.getCharacterIntroKeyName())) {
				// If loading fails, the row is hidden like a character without an image.
				Bitmap cImage = ImageLoader.loadBitmap(character.getCharacterIntroKeyName(), contentPath);
				if(cImage != null) {
					image.setImageBitmap(null);
					image.setImageBitmap(cImage);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}
				// Sized to the full display width from whatever drawable the view now holds; this
				// also runs when the image was just hidden.
				Drawable ld = image.getDrawable();
				setImageLayout(image, ld, SgpUtility.getDisplayWidth(context));
			} else {
				image.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}

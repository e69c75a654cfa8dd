/*
 * Lists story characters in a ListView, one image per row, and hands row clicks to
 * StoryCharacterItemClickListener. The data comes from LoadDataManager.getCategories, and images
 * are loaded by key name from the app's files directory under "content/". The inner adapter uses
 * the activity's inflater, which onCreate assigns before attaching the adapter. onDestroy drops
 * the activity's references to the list, adapter and inflater.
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
import com.solrodex.smap.entity.CharacterItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 登場人物一覧を表示するクラスです。
 * */
public class StoryCharacterInfoActivity extends BaseActivity {

	private ListView listView;
	private ArrayAdapter<CharacterItem> adapter;
	/**
	 * Used by the inner adapter's getView, so it must be set before the adapter is attached.
	 */
	private LayoutInflater inflater;

	/**
	 * Supplies the row-click listener for the character list.
	 */
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new StoryCharacterItemClickListener(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(resourceHelper.getLayoutId("story_character_info_activity_layout"));

        setupScreenWithDummy("page_title_story_info", null);

        setNavigationButtons();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView = (ListView) findViewById(resourceHelper.getIdentifier("lv_storyCharacterList", "id"));

        // ListViewで表示する対象のデータを取得
        adapter = new StoryCharacterInfoAdapter(this, LoadDataManager.getInstance().getCategories());
        // The inflater is already assigned at this point, as getView requires.
        listView.setAdapter(adapter);
        // The list's scrolling cache is turned off.
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(createItemClickListener());
        
    }

	@Override
	protected void onDestroy() {

		// インスタンス開放
		listView = null;
		adapter = null;
		inflater = null;

		super.onDestroy();
	}

	/**
	 * ListView のデータを保持する Adapter クラス。
	 */
	private class StoryCharacterInfoAdapter extends ArrayAdapter {

	    /**
	     * The same list is given to the ArrayAdapter constructor, but getCount and getItem read
	     * this field directly.
	     */
	    private final List<CharacterItem> characters;
		private final Context context;
	    private final String contentPath;

	    /**
	     * コンストラクタ
	     *
	     * @param context コンテキスト
	     * @param characters キャラクターデータ一覧
	     */
	    public StoryCharacterInfoAdapter(final Context context, final List<CharacterItem> characters) {
	        super(context, 0, characters);
	        this.characters = characters;
	        this.context = context;
	        // Computed once per adapter and reused for every row's image lookup.
	        this.contentPath=  context.getFilesDir().getAbsolutePath() + "/content/";
	    }

	    /**
	     * データ一覧からキャラクターデータを取得
	     * @param position ポジション
	     * @return キャラクターデータ
	     */
	    public CharacterItem getCharacter(int position) {
	        return characters.get(position);
	    }

	    /**
	     * データ一覧の件数取得
	     * @return データ一覧の件数
	     */
	    @Override
	    public int getCount() {
	        return characters.size();
	    }

	    /**
	     * データ一覧から現在のアイテム取得
	     * @param position ポジション
	     * @return キャラクターデータ
	     */
	    @Override
	    public Object getItem(int position) {
	    	return getCharacter(position);
	    }

	   /**
	    * ListViewの１行のView取得
	    * @param position ポジション
	    * @param convertView 再利用するView
	    * @param parent ListView
	    */
	    @Override
	    public View getView(int position, View convertView,
	               ViewGroup parent)
	    {
	    	// --- Viewの作成 ---
	    	if(convertView == null){
	    		// Inflates a new row only when no reusable view is passed in.
	    		convertView = inflater.inflate(resourceHelper.getLayoutId("story_character_info_listview_layout"), null);
	    	}

	    	CharacterItem entity = characters.get(position);

	    	// --- 表示項目設定 ---
	    	ImageView imageView = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_storyChara", "id"));

	    	// Unlike the startup-guide list, visibility is set in each branch rather than hidden
	    	// up front, so every path sets it explicitly for recycled rows.
	    	if (StringUtils.isNotBlank(entity.getStoryInfoKeyName())){
	    		Bitmap bitmap = ImageLoader.loadBitmap(entity.getStoryInfoKeyName(), contentPath);
	    		if(bitmap != null){
	    			// The previous bitmap is cleared before the newly loaded one is set.
	    			imageView.setImageBitmap(null);
	    			imageView.setImageBitmap(bitmap);
		            imageView.setVisibility(View.VISIBLE);
	            } else {
		            imageView.setVisibility(View.GONE);
	            }
		        // Layout uses the full display width and runs whether or not the load succeeded,
		        // but only when a key name exists.
		        setImageLayout(imageView, imageView.getDrawable(), SgpUtility.getDisplayWidth(context));
	    	}else{
                // A blank key name hides the image and skips the layout call.
                imageView.setVisibility(View.GONE);
            }

	    	return convertView;
	    }
	}

}

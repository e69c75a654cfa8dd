/*
 * Lists startup guides from LoadDataManager in a ListView, one image per row, and hands row clicks
 * to StartupGuideItemClickListener. The inner adapter is non-static, so it uses the activity's
 * inflater and resourceHelper. That is why onCreate sets the inflater before attaching the
 * adapter. Row images are read from the app's files directory under "content/". onDestroy drops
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
import com.solrodex.smap.entity.StartupGuideItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 起動ガイドのリストに対する処理を担当します。
 * */
public class StartupGuideListActivity extends BaseActivity {

	private ListView listView;
	private ArrayAdapter<StartupGuideItem> adapter;
	/**
	 * getView in the inner adapter uses this inflater, so it must be assigned before the adapter
	 * is attached to the list.
	 */
	private LayoutInflater inflater;

	/**
	 * Supplies the row-click listener for the list.
	 */
	private AdapterView.OnItemClickListener createItemClickListener() {

		return new StartupGuideItemClickListener(this);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("startup_guide_activity_layout"));

		setupScreenWithDummy("page_title_guide", null);

		setNavigationButtons();
		
		// Assigned before setAdapter below, so rows can be inflated as soon as the list asks for
		// them.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView) findViewById(resourceHelper.getIdentifier("lv_startupGuideListView", "id"));
		// ListViewで表示する対象のデータを取得
		adapter = new StartupGuideListAdapter(this, LoadDataManager.getInstance().getStartupGuides());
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
	private class StartupGuideListAdapter extends ArrayAdapter {

	    /**
	     * The same list is passed to the ArrayAdapter constructor, but getCount and getItem read
	     * this field directly.
	     */
	    private final List<StartupGuideItem> guides;
		private final Context context;
	    private final String contentPath;

	    /**
	     * コンストラクタ
	     *
	     * @param context コンテキスト
	     * @param guides 起動ガイドデータ一覧
	     */
	    public StartupGuideListAdapter(final Context context, final List<StartupGuideItem> guides) {
	        super(context, 0, guides);
	        this.guides = guides;
	        this.context = context;
	        // The content directory is computed once per adapter and reused for every row's image
	        // load.
	        this.contentPath=  context.getFilesDir().getAbsolutePath() + "/content/";
	    }

	    /**
	     * データ一覧から起動ガイドデータを取得
	     * @param position ポジション
	     * @return 起動ガイドデータ
	     */
	    public StartupGuideItem getGuide(int position) {
	        return guides.get(position);
	    }

	    /**
	     * データ一覧の件数取得
	     * @return データ一覧の件数
	     */
	    @Override
	    public int getCount() {
	        return guides.size();
	    }

	    /**
	     * データ一覧から現在のアイテム取得
	     * @param position ポジション
	     * @return 起動ガイドデータ
	     */
	    @Override
	    public Object getItem(int position) {
	    	return getGuide(position);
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
	    		// A new row is inflated only when the list has no view to reuse; otherwise the
	    		// passed view is filled again.
	    		convertView = inflater.inflate(resourceHelper.getLayoutId("startup_guide_listview_layout"), null);
	    	}

	    	StartupGuideItem guide = guides.get(position);

	    	// --- 表示項目設定 ---
	    	ImageView imageView = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_startupGuideImage", "id"));

	    	// With a blank image name or a failed load, the image is hidden, so a recycled row
	    	// does not show the image of its previous position.
	    	imageView.setVisibility(View.GONE);
	    	if (StringUtils.isNotBlank(guide.getButtonImageKeyName())){
	    		Bitmap bitmap = ImageLoader.loadBitmap(guide.getButtonImageKeyName(), contentPath);
	    		if(bitmap != null){
		            // The old bitmap is cleared before the new one is set, so a recycled row does
		            // not keep holding the previous image.
		            imageView.setImageBitmap(null);
		            imageView.setImageBitmap(bitmap);
		            imageView.setVisibility(View.VISIBLE);

		        }
	    	}

	    	// Layout runs whether or not an image was set. Rows span the display width minus 10
	    	// px, for example 1080 - 10 = 1070 px, with margins 5 left, 2 top and 5 right.
	    	setImageLayoutWithMargins(imageView, imageView.getDrawable(), SgpUtility.getDisplayWidth(this.context) - 10, new Integer[]{5, 2, 5, 0});

	    	return convertView;
	    }
	}
}

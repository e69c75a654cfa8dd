/*
 * Lists the FAQ entries from LoadDataManager.getFaqs(), each row showing the entry's button image
 * from files/content/, and passes row taps to FaqItemClickListener. onCreate sets up the screen
 * and navigation and stores the system LayoutInflater, which FaqListAdapter.getView uses. It then
 * attaches the adapter, and onDestroy clears those references.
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
import com.solrodex.smap.entity.FaqItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FaqListActivity extends BaseActivity
{
	private ListView listView;

	private ArrayAdapter<FaqItem> adapter;

	private LayoutInflater inflater;
	
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new FaqItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("faq_list_activity_layout"));

		setupScreenWithDummy("page_title_faq", null);
		setNavigationButtons();

		// Must be set before setAdapter below, since FaqListAdapter inflates each row through this
		// field.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView)findViewById(resourceHelper.getIdentifier("lv_faqList", "id"));

		// FAQ 一覧の取得
		LoadDataManager cm = LoadDataManager.getInstance();
		// The FAQ list is supplied by getFaqs.
		adapter = new FaqListAdapter(this, cm.getFaqs());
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
	 * FAQ 一覧表示用のアダプタ
	 */
	private class FaqListAdapter extends ArrayAdapter
	{
		/**
		 * リスト表示に使用する FAQ 一覧リスト
		 */
		private final List<FaqItem> faqs;
		/**
		 * 画像が保存されているフォルダのパス
		 */
		private final String contentPath;
		/**
		 * Context
		 */
		private final Context context;

		/**
		 * 指定位置の FAQ を返す
		 */
		public FaqItem getFaq(int position) {
			return faqs.get(position);
		}

		public FaqListAdapter(Context context, List<FaqItem> faqs)
		{
			super(context, 0, faqs);

			this.faqs = faqs;
			this.context = context;
			// Computed once and used as the base folder for every button image key.
			this.contentPath = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/content/").toString();

		}

		@Override
		public int getCount() {
			return faqs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the FaqItem at the position by way of getFaq.
			return this.getFaq(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				convertView = inflater.inflate(resourceHelper.getLayoutId("faq_listview_layout"), null);
			}

			FaqItem faq = faqs.get(position);

			ImageView image = (ImageView)convertView.findViewById(resourceHelper.getIdentifier("iv_faqImage", "id"));

			// 内部ストレージから画像を読み込んで格納
			// Hidden until a bitmap loads: a row with no image or a failed load shows none.
			image.setVisibility(View.GONE);
			if(StringUtils.isNotBlank(faq.getButtonKeyName())) {
				// Loading happens only for a non-blank button key name; a blank key leaves the row
				// hidden, as set just above.
				Bitmap tImage = ImageLoader.loadBitmap(faq.getButtonKeyName(), contentPath);
				if(tImage != null) {
					image.setImageBitmap(null);
					image.setImageBitmap(tImage);
					image.setVisibility(View.VISIBLE);
				}


			}

			// Runs for every row, shown or hidden, and sizes the image to the display width less
			// 10 from whatever drawable the view holds.
			Drawable ld = image.getDrawable();
			setImageLayoutWithMargins(image, ld, SgpUtility.getDisplayWidth(context) - 10,
				  new Integer[]{5, 2, 5, 0});

			return convertView;
		}
	}
}

/*
 * Shows the paid episodes of one character, chosen by the "characterId" intent extra, with an
 * About section and a free-story button above the list when they apply. onCreate reads the
 * character and its episodes from LoadDataManager. filterStories gives StoryDetailAdapter the type
 * 2 episodes and records the type 1 episode in freeStoryId. That field is shared state: onCreate
 * uses it to decide whether to show the free button, and the adapter uses it to decide whether to
 * draw the first row's separator, so filterStories must run before either check. onResume rebuilds
 * the adapter from current episode data, and onPurchaseResult passes a completed purchase to
 * PurchaseRegistApi.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.JsonUtil;
import com.solrodex.smap.entity.Episode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「話を買う画面」のアクティビティクラス
 */
public class BuyStoryDetailActivity extends BaseBillingActivity
{
	/** 有料ストーリ表示リストの表示用の ListView */
	ListView storyListView;

	/** Load完了時のコールバック */
	ScenarioDownloader.DownloadListener downloadListener = new BuyStoryLoadCallback(this);

	/** 無料ストーリの episode ID */
	String freeStoryId;

	/** キャラクタ ID */
	String characterId;

	boolean initialized = false;

	static boolean isDownloading = false;

	/**
	 * 有料ストーリ（種別 2）だけを抽出し、無料ストーリ（種別 1）の ID を保持する
	 * @param stories エピソードリスト
	 * @return 有料ストーリのリスト
	 */
	List<Episode> filterStories(List<Episode> stories) {
		// Walks the list once, in order, and keeps type 2 episodes in their original order. For
		// type 1 the last one seen is kept in freeStoryId, and other types are dropped. Example:
		// types [1, 2, 3, 2] return the two type 2 episodes and set freeStoryId to the first
		// episode's ID. An empty list returns an empty list and leaves freeStoryId unchanged.
		List<Episode> storys = new ArrayList<Episode>();

		for (int i = 0; i < stories.size(); i++) {
			Episode story = stories.get(i);
			if (story.getType() == 2) {
				storys.add(story);
			} else if (story.getType() == 1) {
				freeStoryId = story.getId();
			}
		}

		return storys;
	}

	@Override
	public void onPurchaseResult(final String originalJson, final String signature) {
        logDebug("onIabSuccess(): jo: " + originalJson + " sig: " + signature);

        BuyStoryRegistrationCallback callback = new BuyStoryRegistrationCallback(this);
        try {

        	// The product ID is read from the purchase JSON and sent, with the signature and the
        	// unchanged JSON, to the registration API, and BuyStoryRegistrationCallback gets the
        	// outcome. If originalJson does not parse, the exception is caught and no registration
        	// request is made.
        	JSONObject jo = new JSONObject(originalJson);
        	String productId = JsonUtil.getString(jo, "productId");

        	logDebug("onIabSuccess()_PurchaseRegistScenarioApi: productId: " + productId);
            PurchaseRegistApi scenario = new PurchaseRegistApi(BuyStoryDetailActivity.this);
            scenario.registerPurchase(callback, productId, signature, originalJson);
        } catch (JSONException e) {
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("buy_story_detail_activity_layout"));

		Intent intent = getIntent();
		// Kept in a field because onResume reloads the episodes with it.
		characterId = intent.getStringExtra("characterId");

		LoadDataManager cm = LoadDataManager.getInstance();
		List<Episode> stories = cm.getEpisodes(characterId);

		// The name is fetched once here and reused in both the About label and the free-story
		// label below.
		String characterName = cm.findItemById(characterId).getName();

		setupHeaderScreen("page_title_buy_story_detail", (Object[])null);

		// The site color is applied to every label and row title on this screen.
		int siteColor = getColor("site_color");

		// キャラクター詳細画像がある場合のみ About 欄を表示する
		TextView aboutLabel = (TextView)findViewById(getViewId("tv_aboutLabel"));
		ImageView aboutButton = (ImageView)findViewById(getViewId("iv_aboutBtn"));
		ImageView line1 = (ImageView)findViewById(getViewId("iv_line1"));
		CharacterDetailClickListener detailClickListener = null;

		// findItemById(characterId) gives an empty item for an unknown ID, so no About section then.
		if (StringUtils.isNotBlank(LoadDataManager.getInstance().findItemById(characterId).getCharacterUrl())) {
			aboutLabel.setVisibility(View.VISIBLE);
			aboutButton.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);

			// About 欄の設定
			aboutLabel.setText(String.format(resourceHelper.getResourceString("text_format_buy_story_detail_about_title"), characterName));
			aboutLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
			aboutLabel.setTextColor(siteColor);
			// The category mark is scaled to the label's current text size in pixels, which is why
			// the text size is set on the line before.
			aboutLabel.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int)aboutLabel.getTextSize()), null, null, null);
			aboutLabel.setGravity(Gravity.BOTTOM);
			aboutButton.setImageDrawable(resourceHelper.getDrawable("x03_02_about"));
			// Sized to the display width less 24 with the given margin array; the free button
			// below uses the same values.
			setImageLayoutWithMargins(aboutButton,
			aboutButton.getDrawable(), SgpUtility.getDisplayWidth(this) - 24,
			  new Integer[]{0, 5, 0, 5});
			detailClickListener = new CharacterDetailClickListener(this);
			aboutButton.setOnClickListener(detailClickListener);
			line1.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
		} else {
			aboutLabel.setVisibility(View.GONE);
			aboutButton.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}


		// 有料ストーリリストを表示する ListView の生成
		storyListView = (ListView)findViewById(getViewId("lv_storyDetailList"));
		// filterStories runs here, before the freeStoryId check below, because that check depends
		// on the ID it records.
		StoryDetailAdapter adapter = new StoryDetailAdapter(this, filterStories(stories));
		storyListView.setAdapter(adapter);

		TextView freeLabel = (TextView)findViewById(getViewId("tv_freeLabel"));
		ImageView freeButton = (ImageView)findViewById(getViewId("iv_freeBtn"));

		// 無料ストーリが存在する場合に表示するビューの初期化
		if (freeStoryId != null) {
			freeLabel.setVisibility(View.VISIBLE);
			freeButton.setVisibility(View.VISIBLE);

			// 無料ボタン押下イベントのアタッチを行う
			BuyClickListener buyClickListener = null;

			// 無料ストーリのテキスト設定
			String format = "";
			// Both branches use the same format string; when isPrologueCharaShown() is false, the
			// name slot is filled with an empty string.
			if (isPrologueCharaShown()) {
				format = resourceHelper.getResourceString("text_format_buy_story_detail_free_title");
				freeLabel.setText(String.format(format, characterName));
			} else {
				// キャラクター名を入れずに表示
				format = resourceHelper.getResourceString("text_format_buy_story_detail_free_title");
				freeLabel.setText(String.format(format, ""));
			}

			freeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
			freeLabel.setTextColor(siteColor);
			freeLabel.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int)freeLabel.getTextSize()), null, null, null);
			freeLabel.setCompoundDrawablePadding(getScaledPadding());
			freeLabel.setGravity(Gravity.BOTTOM);

			Drawable d = resourceHelper.getDrawable("x03_02_free_prologue");
			//プロローグボタン画像のロードを試みる。
			if(d != null && LoadDataManager.getInstance().hasPrologue(characterId)){
				//プロローグ画像の配信があるキャラなら
				//プロローグボタン画像を設定する
				freeButton.setImageDrawable(d);
			}else{
				//配信がないなら無料ボタン画像を設定する
				freeButton.setImageDrawable(resourceHelper.getDrawable("x03_02_free"));
			}
			setImageLayoutWithMargins(freeButton, freeButton.getDrawable(), SgpUtility.getDisplayWidth(this) - 24,
					  new Integer[]{0, 5, 0, 5});
			buyClickListener = new BuyClickListener(this);
			// The same listener class is attached whichever image the button shows, prologue or
			// free.
			freeButton.setOnClickListener(buyClickListener);
		} else {
			freeLabel.setVisibility(View.GONE);
			freeButton.setVisibility(View.GONE);
		}

	}
	@Override
	public void onPause() {
		super.onPause();
	}
    @Override
	public void onResume() {
    	// Android calls onResume after onCreate, so on first display the list is built twice. On
    	// each resume the list is rebuilt from the current episodes in LoadDataManager, while the
    	// header, About and free-story views stay as onCreate set them.
    	super.onResume();

    	// エピソードデータの取得
		LoadDataManager cm = LoadDataManager.getInstance();
		List<Episode> stories = cm.getEpisodes(characterId);

		// 有料ストーリリストを表示する ListView の再生成
		storyListView = (ListView)findViewById(getViewId("lv_storyDetailList"));
		StoryDetailAdapter adapter = new StoryDetailAdapter(this, filterStories(stories));
		storyListView.setAdapter(adapter);
    }

	/**
	 * 有料ストーリリストを表示する ListView 用のアダプタ
	 * ストーリ一覧データの表示用のカスタムレイアウトの設定するアダプタ
	 */
	class StoryDetailAdapter extends BaseAdapter
	{
		/** 表示に使用する ListView アイテムストーリ一覧リスト */
		List<Episode> stories;
		/** Context */
		private Context context;
		/** このアダプタを持つ画面 */
		final BuyStoryDetailActivity activity = BuyStoryDetailActivity.this;

		/**
		 * The color is looked up once per adapter and reused for every row's title.
		 */
		private int siteColor;

		/**
		 * ストーリリストを表示する ListView 用のアダプタのコンストラクタ
		 * @param context コンテキスト
		 * @param stories 表示に使用する ListView アイテムストーリ一覧リスト
		 */
		public StoryDetailAdapter(Context context, List<Episode> stories)
		{
			this.context = context;
			this.stories = stories;
			this.siteColor = getColor("site_color");
		}

		@Override
		public int getCount()
		{
			// The row count is the number of paid episodes that filterStories returned.
			return stories.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row is inflated only when the ListView has no view to recycle, so the views below
			// are set again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						resourceHelper.getLayoutId("buy_story_detail_listview_layout"), null);
			}

			ImageView line2 = (ImageView)convertView.findViewById(getViewId("iv_line2"));
			line2.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
			// The separator is hidden only on the first row when there is no free story above the
			// list. Example: with freeStoryId null, position 0 gets GONE and position 1 VISIBLE;
			// with a free story every row shows it. VISIBLE is set explicitly because a recycled
			// view may have been a hidden first row.
			if (freeStoryId == null && position == 0) {
				// 無料ストーリが無い場合は水平線を表示しない
				line2.setVisibility(View.GONE);
			} else {
				line2.setVisibility(View.VISIBLE);
			}
			TextView title = (TextView)convertView.findViewById(getViewId("tv_title"));

			ImageView storyBtn = (ImageView)convertView.findViewById(getViewId("iv_storyBtn"));
			ImageView buyBtn = (ImageView)convertView.findViewById(getViewId("iv_buyReadBtn"));

			// 有料ストーリリストの内、対応する位置からデータの取り出し
			Episode story = stories.get(position);

			// ストーリ名のテキスト設定
			title.setText(getDisplayName(story));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
			title.setTextColor(siteColor);
			title.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int)title.getTextSize()), null, null, null);
			title.setCompoundDrawablePadding(getScaledPadding());
			title.setGravity(Gravity.BOTTOM);

			// ストーリ確認ボタンの設定
			storyBtn.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_story"));
			// The listener is built per row but receives only the adapter, so this position tag is
			// the only row-specific value attached to the button.
			storyBtn.setTag(position);
			StoryDetailClickListener storyClickListener = new StoryDetailClickListener(this);
			storyBtn.setOnClickListener(storyClickListener);

			// Status 0 splits on purchase state: a purchased episode gets the read image and
			// BuyItemClickListener, an unpurchased one the buy image and BuyNowClickListener.
			// Status 1 shows the coming-soon image and clears the click handler.
			if (story.getReleaseStatus() == 0) {
				// 配信中の場合の表示

				// 購入 or 読むボタン
				if (story.isPurchased()) {
					// 読むボタンの設定
					buyBtn.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_read"));
					buyBtn.setTag(position);
					BuyItemClickListener buyItemClickListener = null;
					buyItemClickListener = new BuyItemClickListener(this);
					buyBtn.setOnClickListener(buyItemClickListener);
				} else {
					// 購入ボタンの設定
					buyBtn.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_buy"));
					buyBtn.setTag(position);
					BuyNowClickListener buyNowClickListener = null;
					buyNowClickListener = new BuyNowClickListener(this);
					buyBtn.setOnClickListener(buyNowClickListener);
				}
			} else if (story.getReleaseStatus() == 1){
				// リリース状態が「準備中」の場合の表示

				// 準備中ボタンの設定
				buyBtn.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_comingsoon"));
				buyBtn.setTag(position);
				//タップ時になにもしない
				buyBtn.setOnClickListener(null);
			}

			// Each button is sized to half the display width less 18 so the pair sits side by
			// side. Example: on a 720 px display each gets 720 / 2 - 18 = 342. These calls come
			// after the images are set, so they measure the drawable just assigned.
			setImageLayoutWithMargins(storyBtn, storyBtn.getDrawable(), (SgpUtility.getDisplayWidth(context) / 2) - 18,
			  new Integer[]{12, 5, 6, 5});
			setImageLayoutWithMargins(buyBtn, buyBtn.getDrawable(), (SgpUtility.getDisplayWidth(context) / 2) - 18,
			  new Integer[]{6, 5, 12, 5});

			return convertView;
		}
	}
}

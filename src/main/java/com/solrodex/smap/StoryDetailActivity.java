/*
 * Shows one episode's detail image and a buy, read or coming-soon button. onCreate reads the
 * "characterId" and "scenarioId" extras and finds the Episode through LoadDataManager.
 * loadDetailImage then shows the cached image, or starts an ImageLoadTask with a progress layout
 * while the image downloads. The button depends on the episode's release status and purchased
 * flag. onPurchaseResult, a billing callback from the base class, extracts the productId from the
 * receipt JSON and registers the purchase through PurchaseRegistApi.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.api.ImageLoadTask;
import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.JsonUtil;
import com.solrodex.smap.entity.Episode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストーリ詳細を表示します。
 * */
public class StoryDetailActivity extends BaseBillingActivity {

    /**
     * Static, so the value is shared by every instance of this activity and outlives any single
     * one.
     */
    static boolean isDownloading = false;

    String characterId;
    String scenarioId;
    /**
     * Set only in onCreate, and only when the episode's release status is 0.
     */
    boolean owned = false;

    /**
     * A separate listener is created for each activity instance and bound to it.
     */
    ScenarioDownloader.DownloadListener downloadListener = new StoryDetailLoadListener(this);

    /**
     * ストーリーの詳細画像をローカルから取得します。
     * ローカルに存在しない場合は画像の読み込みタスクを開始します。
     * @param category カテゴリ
     */
    private void loadDetailImage(Episode category) {
        ImageView ivDetail = (ImageView) findViewById(resourceHelper.getIdentifier("iv_storyDetail", "id"));
        ivDetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 画像読み込み中表示
        LinearLayout progressLayout = (LinearLayout) findViewById(resourceHelper.getIdentifier("layout_detailProgress", "id"));
        // Looks for the image by key name in the app's files directory under "content/". A null
        // result means it has to be downloaded.
        Bitmap bitmap = ImageLoader.loadBitmap(category.getStoryKeyName(),
                this.getFilesDir().getAbsolutePath() + "/content/");

        if(bitmap != null){
            ivDetail.setImageBitmap(null);
            ivDetail.setImageBitmap(bitmap);
            progressLayout.setVisibility(View.GONE);
            ivDetail.setVisibility(View.VISIBLE);
            setImageLayout(ivDetail, ivDetail.getDrawable(), SgpUtility.getDisplayWidth(this));

        } else {
            progressLayout.setVisibility(View.VISIBLE);
            ivDetail.setVisibility(View.GONE);

            try {
                // The view is tagged with the story URL before the task receives it.
                ivDetail.setTag(category.getStoryUrl());
                // 読み込み開始
                ImageLoadTask imgTask = new ImageLoadTask(this, ivDetail, progressLayout, null);
                // Every argument is passed as a string, in this order: URL, key name, size and
                // updated value. Numbers go through String.valueOf, so a size of 2048 becomes
                // "2048".
                imgTask.execute(
                        category.getStoryUrl(),
                        category.getStoryKeyName(),
                        String.valueOf(category.getStorySize()),
                        String.valueOf(category.getStoryUpdated()));
            } catch (Exception e) {
                // If creating or starting the task throws, the progress layout is hidden and the
                // image view shown, even though it has no new image.
                progressLayout.setVisibility(View.GONE);
                ivDetail.setVisibility(View.VISIBLE);
            }

            // Runs right after the task starts, so the layout uses whatever drawable the view
            // holds at that moment.
            setImageLayout(ivDetail, ivDetail.getDrawable(), SgpUtility.getDisplayWidth(this));

        }
    }

    @Override
    public void onPurchaseResult(String jsonReceiptPurchase, String sig) {
        PurchaseRegistrationCallback callback = new PurchaseRegistrationCallback(this);

        try {
            JSONObject jsonData = new JSONObject(jsonReceiptPurchase);
            // The product id is read from the receipt's "productId" field. If the receipt is not
            // valid JSON, nothing is registered and the callback is never invoked.
            String productId = JsonUtil.getString(jsonData,"productId");

            logDebug("onIabSuccess()_PurchaseRegistScenarioApi: productId: " + productId);
            // 購入登録APIの呼び出し
            PurchaseRegistApi api = new PurchaseRegistApi(this);
            // Arguments are the callback, the product id, the signature and the raw receipt JSON.
            api.registerPurchase(callback, productId , sig, jsonReceiptPurchase);
        } catch (JSONException e) {
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("story_detail_activity_layout"));

		setupScreenWithDummy("page_title_story_info", (Object[]) null);

		setNavigationButtons();

        Intent intent = getIntent();
        // Both ids come from the launching intent and are used together to find the episode.
        this.characterId = intent.getStringExtra("characterId");
        this.scenarioId = intent.getStringExtra("scenarioId");

        // ローカルデータをロードして詳細情報を表示する。
        Episode category = LoadDataManager.getInstance().findCategory(this.characterId, this.scenarioId);

        // 詳細の表示
        loadDetailImage(category);

        ImageView ivBuyReadBtn = (ImageView) findViewById(resourceHelper.getIdentifier("iv_buyReadBtn", "id"));
        // Group 0 is the buyable group: an owned (purchased) episode shows "read", anything else
        // shows "buy". Group 1 shows "coming soon" with no action. Any other group keeps the
        // layout's default button.
        if (category.getReleaseStatus() == 0) {
            // For status 0, the purchased flag decides between the read and buy actions.
            owned = category.isPurchased();
            if (owned) {
                ivBuyReadBtn.setImageResource(resourceHelper.getIdentifier("x03_02_btn_read", "drawable"));
                ivBuyReadBtn.setOnClickListener(new StoryDetailDownloadClickListener(this));
            } else {
                ivBuyReadBtn.setImageResource(resourceHelper.getIdentifier("x03_02_btn_buy", "drawable"));
                ivBuyReadBtn.setOnClickListener(new PurchaseClickListener(this));
            }
        } else if (category.getReleaseStatus() == 1) {
            ivBuyReadBtn.setImageResource(resourceHelper.getIdentifier("x03_02_btn_comingsoon", "drawable"));
            // No listener is set, so the coming-soon button does nothing when tapped.
            ivBuyReadBtn.setOnClickListener(null);
        }

        // The button takes half the display width, for example 1080 / 2 = 540 px, with 35 px top
        // and bottom margins, and is sized from whichever image is now set.
        setImageLayoutWithMargins(ivBuyReadBtn, ivBuyReadBtn.getDrawable(), SgpUtility.getDisplayWidth(context) / 2, new Integer[] {0, 35, 0, 35});

	}

}

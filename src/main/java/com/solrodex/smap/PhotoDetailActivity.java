/*
 * Shows a character's photos as a scrolling list, filtered by a spinner, in one of two modes
 * chosen by albumMode: episode stills when true, purchasable album items grouped by chapter when
 * false. onCreate reads characterId from the launching intent, sets up the tab buttons and the
 * spinner, and fills the spinner from buildEpisodeNames or buildChapterNames through
 * createSpinnerAdapter. The two list adapters filter cached LoadDataManager data by comparing each
 * entry's name with the spinner's selected string, so the spinner labels and the names compared
 * there must stay identical. Both inner adapters size their rows through layoutRowViews and show a
 * category header only where the title changes from the previous row. onResume rebuilds the
 * current adapter while keeping the scroll position, and onPurchaseResult forwards finished
 * purchases to PhotoPurchaseApi.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.api.PhotoPurchaseApi;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.JsonUtil;
import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.ui.ScenarioSpinnerAdapter;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailActivity extends BaseBillingActivity {
    static boolean isRestoring = false;
    static boolean isDownloading = false;

    /**
     * Key for every LoadDataManager lookup in this class; it has to be assigned before the spinner
     * adapter or either list adapter is built.
     */
    String characterId;
    private String characterName;
    private View.OnClickListener tabClickListener;
    /**
     * Holds the label list last handed to the spinner; each createSpinnerAdapter call replaces it.
     */
    private ArrayList<String> scenarioNames;
    /**
     * Both tab ids are resolved by resource name in onCreate and used to find the tab views once
     * the content view is set.
     */
    int storyButtonId;
    int collectionButtonId;
    ImageView storyButton;
    ImageView collectionButton;
    Spinner scenarioSpinner;
    ListView photoList;


    // レイアウト用マージン設定値
    private final int storyButtonPadding[] = {
            6, 10, 8, 0
    };
    /**
     * Each of these four-value arrays goes to setViewMargins or setViewLayoutWithMargins, which
     * decide how the values are applied; several views share the same helpers, so editing one
     * array only moves its own view.
     */
    private final int collectionButtonPadding[] = {
            0, 10, 6, 0
    };
    private final int spinnerPadding[] = {
            6, 10, 6, 6
    };
    private final int categoryMarkPadding[] = {
            6, 4, 3, 6
    };
    private final int categoryTitlePadding[] = {
            0, 6, 6, 0
    };
    private final int linePadding[] = {
            6, 0, 6, 6
    };
    private final int photoPadding[] = {
            6, 0, 5, 6
    };
    private final int unreadMarkPadding[] = {
            0, 3, 3, 0
    };
    private final int priceLabelPadding[] = {
            10, 15, 10, 0
    };
    private final int textBasePadding[] = {
            0, 0, 6, 6
    };
    private final int episodeNamePadding[] = {
            12, 0, 12, 12
    };
    private final int photoTitlePadding[] = {
            12, 0, 12, 0
    };

    // trueならエピソードのスチル一覧、falseならアルバム一覧を表示
    boolean albumMode = true;


    // 各ViewのLayoutParamsを設定する
    private void layoutRowViews(View view){

        // RelativeLayout呼び出し
        RelativeLayout _rl_photo = (RelativeLayout) view.findViewById(resourceHelper.getIdentifier("rl_photo","id"));
        // Every view is looked up by resource name, so each name must exist in
        // photo_detail_listview_layout, or findViewById returns null and the first call on that
        // view throws.
        RelativeLayout _rl_textBase = (RelativeLayout) view.findViewById(resourceHelper.getIdentifier("rl_textBase","id"));


        // ImageView呼び出し
        ImageView _categoryMark = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_categoryMark","id"));
        ImageView _line = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_line","id"));
        ImageView _photo = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_photo","id"));
        ImageView _textBase = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_textBase","id"));

        // TextView呼び出し
        TextView _categoryTitle = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_categoryTitle","id"));
        TextView _episodeName = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_episodeName","id"));
        TextView _photoTitle = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_photoTitle","id"));
        TextView _priceLabel = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_priceLabel","id"));

        // UnreadImageView呼び出し
        UnreadImageView _photoUnread = (UnreadImageView) view.findViewById(resourceHelper.getIdentifier("uiv_photoUnread","id"));


        // レイアウト用マージン設定
        setViewLayoutWithMargins(_categoryMark,14,14,categoryMarkPadding);
        // The category title gets margins and a pixel text size derived from getTextHeight(10), so
        // it scales with the same helper as the other row texts.
        setViewMargins(_categoryTitle,categoryTitlePadding);
        _categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextHeight(10));
        _categoryTitle.setGravity(Gravity.TOP);
        // The negative top padding equals the font's descent, which pulls the glyphs up to sit
        // level with the 14x14 category mark; a descent of 3.4px becomes (int)-3.4 = -3, a 3px
        // lift.
        _categoryTitle.setPadding(0,(int)-_categoryTitle.getPaint().descent(),0,0);

        // The separator is 308 wide, the same width given to the spinner in onCreate, so rows line
        // up with the filter bar.
        setViewLayoutWithMargins(_line,308,1,linePadding);
        // The photo container and its image are both 103x154, and the image has zero margins, so
        // it fills the container exactly; the text base below follows the same pattern at 200x154.
        setViewLayoutWithMargins(_rl_photo,103,154,photoPadding);
        setViewLayoutWithMargins(_photo,103,154,new int[]{0,0,0,0});
        // The 14x14 unread mark is positioned inside the photo container by its own margins.
        setViewLayoutWithMargins(_photoUnread,14,14,unreadMarkPadding);
        setViewMargins(_priceLabel,priceLabelPadding);
        _priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextHeight(10));

        setViewLayoutWithMargins(_rl_textBase,200,154,textBasePadding);
        setViewLayoutWithMargins(_textBase,200,154,new int[]{0,0,0,0});
        setViewMargins(_episodeName,episodeNamePadding);
        _episodeName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextHeight(10));
        setViewMargins(_photoTitle,photoTitlePadding);
        // The photo title uses size 9, one step below the other row texts at 10.
        _photoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextHeight(9));


    }


    // Spinner用アダプタ生成
    public ArrayAdapter<String> createSpinnerAdapter(){
        // Both branches use the same item layout and text view; only the label list differs,
        // picked by albumMode.
        ScenarioSpinnerAdapter adapter;
        if( albumMode )    // エピソード単位
        {
            scenarioNames = buildEpisodeNames();
            adapter = new ScenarioSpinnerAdapter(this, resourceHelper.getLayoutId("custam_spinner_item"), resourceHelper.getIdentifier("tv_text1","id"),scenarioNames);
        }
        else    // アルバム単位
        {
            scenarioNames = buildChapterNames();
            adapter = new ScenarioSpinnerAdapter(this, resourceHelper.getLayoutId("custam_spinner_item"), resourceHelper.getIdentifier("tv_text1","id"), scenarioNames);
        }

        return adapter;
    }


    // エピソード名一覧（スチルのあるエピソードのみ）
    public ArrayList<String> buildEpisodeNames(){
        // Spinner項目のlist作成
        ArrayList<String> scenarioName = new ArrayList<String>();
        // LoadDataManagerよりCacheデータを取得
        List<Episode> episodeList = LoadDataManager.getInstance().getEpisodes(characterId);

        // list１番目にAll Photosを追加
        scenarioName.add("All Photos");
        // Spinner選択分類に設定するList項目名をListに格納
        for (int i = 0; i < episodeList.size(); i++) {
            // Episodes with no stills are skipped, so the spinner never offers an episode whose
            // filter would give an empty list.
            Episode episode = episodeList.get(i);
            if (episode.getStills().size() == 0) {
                continue;
            }
            // getDisplayName is also what createStillListAdapter compares the selection against,
            // so both places must use it.
            scenarioName.add(getDisplayName(episode));
        }

        return scenarioName;
    }


    // アルバム名一覧
    public ArrayList<String> buildChapterNames(){
        // Spinner項目のlist作成
        ArrayList<String> scenarioName = new ArrayList<String>();
        // LoadDataManagerよりCacheデータを取得
        List<Chapter> chapterList = LoadDataManager.getInstance().getChapters(characterId);
        // "All Photos" is the first entry and the default selection, and createAlbumListAdapter
        // matches this exact literal to keep every item.
        scenarioName.add("All Photos");
        // Spinner選択分類に設定するList項目名をListに格納
        for (int i = 0; i < chapterList.size(); i++) {
            // Unlike episodes, chapters are added even when they have no album items, so selecting
            // such a chapter gives an empty list.
            scenarioName.add(chapterList.get(i).getTitle());
        }
        return scenarioName;
    }


    // Spinnerで選択中のエピソードのスチル一覧アダプタを生成
    public PhotoListAdapter createStillListAdapter(){
        // LoadDataManagerよりCacheデータを取得
        List<Episode> episodeList = LoadDataManager.getInstance().getEpisodes(characterId);
        // scenarioData and chapNameList grow in step, so index i of both describes the same row;
        // the adapter reads the titles by row position to place headers.
        ArrayList<ScenarioStillItem> scenarioData = new ArrayList<ScenarioStillItem>();
        ArrayList<String> chapNameList = new ArrayList<String>();

        // スピナーの選択項目を取得
        Spinner spinner = (Spinner)findViewById(resourceHelper.getIdentifier("spn_scenarioSelect","id"));
        // The spinner always holds at least "All Photos", so a selected label exists to compare
        // against.
        String select = (String)spinner.getSelectedItem();

        // Episodes and stills are walked in cache order, and "All Photos" keeps every still.
        // Example: episode A with 2 stills and B with 1 gives rows titled A, A, B, with headers on
        // rows 0 and 2. Any other label keeps only stills whose episode display name matches
        // exactly, so two episodes sharing a name are both listed.
        for (int i = 0; i < episodeList.size(); i++) {
            Episode episode = episodeList.get(i);
            for (int j = 0; j < episode.getStills().size(); j++) {
                ScenarioStillItem still = episode.getStills().get(j);
                if( select.equals("All Photos"))
                {
                    scenarioData.add(still);
                    chapNameList.add(getDisplayName(episode));
                }
                else if( select.equals(getDisplayName(episode)))
                {
                    scenarioData.add(still);
                    chapNameList.add(getDisplayName(episode));
                }
            }
        }
        // アダプタ定義と設定
        PhotoListAdapter adapter = new PhotoListAdapter(this, scenarioData,chapNameList);
        return adapter;
    }


    // Spinnerで選択中のアルバムの写真一覧アダプタを生成
    public ScenarioPhotoAdapter createAlbumListAdapter(){
        // LoadDataManagerよりCacheデータを取得
        List<Chapter> chapterList = LoadDataManager.getInstance().getChapters(characterId);

        ArrayList<AlbumItem> albumItem = new ArrayList<AlbumItem>();
        ArrayList<String> chapNameList = new ArrayList<String>();

        // スピナーの選択項目を取得
        Spinner spinner = (Spinner)findViewById(resourceHelper.getIdentifier("spn_scenarioSelect","id"));
        String select = (String)spinner.getSelectedItem();

        // Same filtering as the still list, but by chapter title, which serves as both the filter
        // key and the header text of each row.
        for (int i = 0; i < chapterList.size(); i++) {
            Chapter chapter = chapterList.get(i);
            for (int j = 0; j < chapter.getAlbumItems().size(); j++) {
                AlbumItem aItem = chapter.getAlbumItems().get(j);
                if( select.equals("All Photos"))
                {
                    albumItem.add(aItem);
                    chapNameList.add(chapter.getTitle());
                }
                else if( select.equals(chapter.getTitle()))
                {
                    albumItem.add(aItem);
                    chapNameList.add(chapter.getTitle());
                }
            }

        }
        // アダプタ定義と設定
        ScenarioPhotoAdapter adapter = new ScenarioPhotoAdapter(this, albumItem,chapNameList);
        return adapter;
    }


    // 購入完了処理の後処理
    @Override
    public void onPurchaseResult(String jo, String sig
    ) {
        // Logs the raw purchase JSON and its signature before they are forwarded.
        logDebug("onIabSuccess(): jo: " + jo + " sig: " + sig);

        // アルバム購入登録用のリスナー
        PhotoDetailPurchaseListener listener = new PhotoDetailPurchaseListener(this);

        // 購入完了データからプロダクトIdを取得
        try {
            JSONObject obj = new JSONObject(jo );
            // The productId read from the purchase JSON identifies the album that the purchase API
            // registers.
            String productId = JsonUtil.getString(obj, "productId");

            logDebug("onIabSuccess()_PurchaseRegistPhotoAlbumApi: productId: " + productId);
            // The signature and the full JSON go along with the productId, and the listener built
            // above receives the request's outcome.
            new PhotoPurchaseApi(this).requestPurchase(listener, productId, sig, jo);
        } catch (JSONException e) {}
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are only resource-id lookups, so they can run before setContentView; finding the
        // views by these ids has to wait until the layout is set.
        storyButtonId = getViewId("iv_storyBtn");
        collectionButtonId = getViewId("iv_collectionBtn");

        // UI描画
        setContentView(resourceHelper.getLayoutId("photo_detail_activity_layout"));

        // インテントからキャラクターID取得
        Intent intent = this.getIntent();
        // Must be read before the spinner adapter is built below, because createSpinnerAdapter
        // reads characterId through LoadDataManager.
        characterId = intent.getStringExtra("characterId");

        LoadDataManager loader = LoadDataManager.getInstance();

        // キャラクター名取得
        characterName = loader.findItemById(characterId).getName();
        // タイトル名設定
        setTitleText("page_title_photo_detail",new String[]{characterName});
        setNavigationButtons();

        // タブボタンセット
        tabClickListener = new PhotoDetailTabClickListener(this);

        // The "on" and "off" tags record which tab is active; the initial state, story on and
        // collection off, matches albumMode starting as true.
        storyButton = (ImageView) findViewById(storyButtonId);
        storyButton.setOnClickListener(tabClickListener);
        storyButton.setTag("on");
        storyButton.setImageResource(getDrawableId("x02_07_btn_story_on"));

        collectionButton = (ImageView) findViewById(collectionButtonId);
        collectionButton.setOnClickListener(tabClickListener);
        collectionButton.setTag("off");
        collectionButton.setImageResource(getDrawableId("x02_07_btn_collection_off"));

        // タブボタンの表示切替
        if(loader.hasChapters(characterId)){
            // 表示
            storyButton.setVisibility(View.VISIBLE);
            // The tabs are shown only when the character has chapters; otherwise they are GONE and
            // only the episode mode is reachable from here.
            collectionButton.setVisibility(View.VISIBLE);
        }else{
            // 非表示
            storyButton.setVisibility(View.GONE);
            collectionButton.setVisibility(View.GONE);
        }

        // 絞り込み用Spinner設定
        scenarioSpinner = (Spinner)findViewById(resourceHelper.getIdentifier("spn_scenarioSelect","id"));
        // Built with the current albumMode, so at start the spinner lists episode names with "All
        // Photos" first.
        scenarioSpinner.setAdapter(this.createSpinnerAdapter());

        scenarioSpinner.setBackgroundDrawable(resourceHelper.getDrawable("x02_07_allphoto"));

        // Selection changes are handled by PhotoDetailSpinnerListener, which gets this activity.
        scenarioSpinner.setOnItemSelectedListener(new PhotoDetailSpinnerListener(this));

        // 各ViewのLayoutParams設定
        setViewLayoutWithMargins(storyButton,150,51,storyButtonPadding);
        setViewLayoutWithMargins(collectionButton,150,51,collectionButtonPadding);
        // The spinner uses the 308 width shared with each row's separator line.
        setViewLayoutWithMargins(scenarioSpinner,308,18,spinnerPadding);


        // No adapter is attached here; onResume rebuilds one only when the list is already showing
        // rows.
        photoList = (ListView)findViewById(resourceHelper.getIdentifier("lv_photo","id"));

    }


    // 復帰時にアダプタを作り直し、listの表示位置を維持する
    @Override
    public void onResume() {
        super.onResume();
        // getChildAt(0) is null while the list shows no rows, as on the first resume after
        // onCreate, so nothing is rebuilt then. Otherwise the first visible index and that row's
        // top offset are saved before setAdapter resets scrolling, and then restored. Example:
        // index 5 with top -40 puts row 5 back 40px above the list's top edge. Rebuilding rereads
        // purchase and unread state from the cache.
        if( photoList.getChildAt(0) != null ){

            // 表示最上位置のアイテムIndex
            int index = photoList.getFirstVisiblePosition();
            // 表示最上位置のy軸の座標
            int y = photoList.getChildAt(0).getTop();

            // アダプタのセット
            if( albumMode )
                photoList.setAdapter(createStillListAdapter());
            else
                photoList.setAdapter(createAlbumListAdapter());
            // 前の位置に戻す
            photoList.setSelectionFromTop(index, y);
        }
    }


    // アルバム単位の写真一覧
    class ScenarioPhotoAdapter extends BaseAdapter {
        /**
         * Binds album items and their chapter titles, which are parallel lists, into the shared
         * row layout, and adds a price label, sample image and unread fade.
         */
        final PhotoDetailActivity activity = PhotoDetailActivity.this;
        Context context;
        ArrayList<AlbumItem> items;
        private ArrayList<String> categoryTitles;
        private View.OnClickListener itemClickListener;

        public ScenarioPhotoAdapter(Context context, ArrayList<AlbumItem> albumItem,ArrayList<String> cateTitles){
            this.context=context;	// 呼び出し元のactivity
            this.items=albumItem;    // 格納したデータ
            this.categoryTitles = cateTitles;
            // The click listener is given this adapter; each row carries its position as a tag for
            // it.
            itemClickListener = new PhotoDetailAlbumClickListener(this);
        }

        public int getCount(){
            return items.size();
        }

        public Object getItem(int position){
            return null;
        }

        public long getItemId(int position){
            return 0;
        }


        /**
         * Recycled rows keep their earlier sizing, so layoutRowViews runs only on a fresh inflate,
         * but each piece of row content is set again on every call because a recycled view still
         * shows its previous row.
         */
        public View getView(int position, View convertView,ViewGroup viewGroup ){
            View view = convertView;
            // XMLファイルをAndroid内のviewオブジェクトに変換
            if(view == null){
                LayoutInflater inflator = LayoutInflater.from( context );
                view =  inflator.inflate( resourceHelper.getLayoutId("photo_detail_listview_layout"), null );

                layoutRowViews(view);
            }

            AlbumItem item = items.get(position);

            // layoutに適用するデータを設定
            view.setTag( position );
            // The position tag, set on every bind, lets the shared click listener find the row
            // that was tapped.
            view.setOnClickListener( itemClickListener );
            // カテゴリの先頭だけタイトルを表示
            LinearLayout tl_layout = (LinearLayout)view.findViewById(resourceHelper.getIdentifier("title_layout","id"));
            // A header appears on row 0 and wherever the title differs from the previous row's;
            // otherwise it is set GONE explicitly, so a recycled row that had a header does not
            // keep it.
            if (position == 0 || !categoryTitles.get( position ).equals( categoryTitles.get( position - 1 ) )) {
                tl_layout.setVisibility( View.VISIBLE );
                ImageView cImage = (ImageView) view.findViewById( resourceHelper.getIdentifier( "iv_categoryMark", "id" ) );
                cImage.setImageDrawable( resourceHelper.getDrawable( "x00_00_category_mark" ) );
                TextView cText = (TextView) view.findViewById( resourceHelper.getIdentifier( "tv_categoryTitle", "id" ) );
                cText.setText( categoryTitles.get( position ) );
            } else {
                tl_layout.setVisibility( View.GONE );
            }

            ImageView lImage = (ImageView)view.findViewById( getViewId("iv_line") );
            lImage.setImageDrawable( resourceHelper.getDrawable( "x02_01_line" ) );

            // 中央表示画像View設定
            ImageView tv = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_photo","id"));
            ImageView tText_v = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_textBase","id"));
            tText_v.setImageDrawable( resourceHelper.getDrawable( "x02_07_textbase_content" ) );
            TextView eName_v = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_episodeName","id"));
            TextView pTitle_v = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_photoTitle","id"));

            // The image view also carries the position, so code holding only that view can find
            // its row.
            tv.setTag(position);

            // 配信ステータス
            if( item.getStatus() == 0 ){

                // キャッシュ済みサムネイルを読み込む
                Bitmap thumbnailBinary = ImageLoader.loadBitmap(item.getImageName(),
                        getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/");
                // A cached thumbnail means the item is shown as an image with no price. Without
                // one, the price label is shown, and only the album's first row loads the album
                // sample image; the other rows get the buy placeholder.
                if (thumbnailBinary != null) {
                    tv.setImageBitmap(null);
                    tv.setImageBitmap(thumbnailBinary);
                    TextView priceLabel = (TextView)view.findViewById(resourceHelper.getIdentifier("tv_priceLabel","id"));
                    priceLabel.setText( null );
                } else {
                    // 未購入の場合は値段を表示
                    TextView priceLabel = (TextView)view.findViewById(resourceHelper.getIdentifier("tv_priceLabel","id"));
                    // An empty string comes back when no price can be obtained, which leaves the
                    // label blank.
                    priceLabel.setText( buildPriceLabel(item.getContentId()) );

                    // アルバムの先頭のみアルバム画像を読み込む
                    if (isFirstInCategory(position)) {
                        // A null result, from a missing sample key or file, clears the image so a
                        // recycled row's old picture is not shown.
                        Bitmap b = loadThumbnail(item.getContentId());
                        if (b != null) {
                            tv.setImageBitmap(null);
                            tv.setImageBitmap(b);
                        } else {
                            tv.setImageBitmap(null);
                        }
                    } else {
                        tv.setImageDrawable( resourceHelper.getDrawable( "x00_photo_buy" ) );
                    }
                }

            }else if(item.getStatus()==1){
                // Status 1 rows clear the price and show the coming-soon drawable.
                TextView priceLabel = (TextView)view.findViewById(resourceHelper.getIdentifier("tv_priceLabel","id"));
                priceLabel.setText( null );
                tv.setImageResource( resourceHelper.getIdentifier( "x00_photo_comingsoon", "drawable" ) );
            }

            // 閲覧済み確認
            UnreadImageView imageUnread = (UnreadImageView)view.findViewById( resourceHelper.getIdentifier( "uiv_photoUnread", "id" ) );
            imageUnread.setImageDrawable( resourceHelper.getDrawable( "x02_01_unread" ) );

            // Any running animation is removed before the fade decision, so a recycled row does
            // not carry over a fade from another item.
            imageUnread.setAnimation( null );

            // 未読フラグ判断
            if(LoadDataManager.getInstance().findChapter(characterId,item.getContentId()).isPurchased() && item.isUnread()) {
                // The unread fade plays only when the item's chapter is purchased and the item is
                // unread; otherwise the mark is reset.
                imageUnread.startFade();
            } else {
                imageUnread.reset();
            }

            // エピソード名、タイトル名
            eName_v.setText( item.getChapterTitle());
            // Chapter and still titles are written on every bind, with colors read by resource
            // name.
            eName_v.setTextColor( getColor("photo_chapter_title_color"));
            pTitle_v.setText( item.getStillTitle());
            pTitle_v.setTextColor( getColor("photo_title_color"));

            return view;
        }

        /**
         * Builds the label from the album's item count and its store price. Example: an album of
         * 12 items priced "1.99" fills the format string with (12, "1.99").
         */
        private String buildPriceLabel(String albumId){
            final LoadDataManager loader = LoadDataManager.getInstance();

            // The chapter is fetched before the price check, and only its item count is used,
            // after a price has been found.
            final Chapter chapter = loader.findChapterById(albumId);

            // 値段を取得
            String price = getAlbumPrice(albumId);
            if(price == null){
                // 値段が取得できなければ非表示
                return "";
            }

            int amount = chapter.getAlbumItems().size();

            return String.format(resourceHelper.getResourceString("text_format_photo_detail_album_price"),
                    amount, price);
        }


        // 取得済みの値段のキャッシュ
        private ArrayList<PriceEntry> priceCache;
        // アルバムの値段を取得
        private String getAlbumPrice(String albumId){
            // The cache is created lazily and belongs to this adapter instance, so the new adapter
            // built on each onResume starts empty and asks the store again.
            if(priceCache == null){
                priceCache = new ArrayList<PriceEntry>();
            }
            // 内部キャッシュ検索
            for(int i = 0;i< priceCache.size();i++){
                PriceEntry e = priceCache.get(i);
                if(albumId.equals(e.getKey())){
                    return e.getPrice();
                }
            }

            // 商品値段取得
            ArrayList<String> pids = new ArrayList<String>();
            pids.add(albumId);
            // Each uncached album costs one getSkuDetails call; a null or empty answer returns
            // null without caching, so the next bind of that row asks again.
            ArrayList<String> prices = getSkuDetails(pids);
            if(prices == null || prices.size() == 0){
                return null;
            }

            PriceEntry newEntry;
            try {
                // Only the first returned entry is parsed, for its "price" field; a JSON error
                // falls through to null, again without caching.
                final JSONObject itemObj = new JSONObject(prices.get(0));

                newEntry = new PriceEntry();
                newEntry.setKey(albumId);
                newEntry.setPrice(itemObj.getString("price"));

                priceCache.add(newEntry);

                return newEntry.getPrice();

            } catch (JSONException e) {}
            return null;
        }

        // アルバムIDと値段の組
        class PriceEntry{
            /**
             * Pairs an album id with its price string for the linear lookup in getAlbumPrice.
             */
            private String key;
            private String price;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }


        // アルバムの先頭の項目かどうか
        private boolean isFirstInCategory(int position) {
            // The first row of an album is found by comparing content ids with the previous row,
            // while headers compare chapter titles; both give the same rows when each album's
            // items are adjacent and titles are distinct.
            return position == 0 || !items.get(position).getContentId().equals( items.get( position - 1 ).getContentId() );
        }


        // アルバム画像をコンテンツから読み込む
        private Bitmap loadThumbnail(String albumId){
            // The sample image is loaded from the files directory's content folder, unlike
            // purchased thumbnails, which come from the cache directory.
            String photoName = LoadDataManager.getInstance().findChapterById(albumId).getSampleKeyName();

            if(photoName != null){
                return ImageLoader.loadBitmap(photoName, getFilesDir().getAbsolutePath() + "/content/");
            }

            return null;
        }
    }





    // エピソード単位のスチル一覧
    class PhotoListAdapter extends BaseAdapter {
        final PhotoDetailActivity activity = PhotoDetailActivity.this;
        Context context;
        ArrayList<ScenarioStillItem> items;
        private ArrayList<String> categoryTitles;
        private View.OnClickListener itemClickListener;

        /**
         * Binds episode stills and their episode names, parallel lists, into the same row layout
         * that the album adapter uses.
         */
        public PhotoListAdapter(Context context, ArrayList<ScenarioStillItem> scenarioItem, ArrayList<String> cateTitles){
            this.context=context;
            this.items=scenarioItem;
            this.categoryTitles = cateTitles;
            // Story rows use their own click listener, which is given this adapter.
            itemClickListener = new PhotoDetailStoryClickListener(this);
        }

        public int getCount(){
            return items.size();
        }

        public Object getItem(int position){
            return null;
        }

        public long getItemId(int position){
            return 0;
        }

        public View getView(int position, View convertView,ViewGroup viewGroup ) {
            View view = convertView;
            if (view == null) {
                // XMLファイルをAndroid内のviewオブジェクトに変換
                LayoutInflater inflator = LayoutInflater.from(context);
                view = inflator.inflate(resourceHelper.getLayoutId("photo_detail_listview_layout"), null);

                // Sizing is applied only to newly inflated rows; recycled ones keep theirs.
                layoutRowViews(view);
            }

            ScenarioStillItem item = items.get( position );

            // カテゴリの先頭だけタイトルを表示
            LinearLayout tl_layout = (LinearLayout)view.findViewById(resourceHelper.getIdentifier("title_layout","id"));
            // The same header rule as in album mode, with the title colored by the "site_color"
            // resource.
            if (position == 0 || !categoryTitles.get( position ).equals( categoryTitles.get( position - 1 ) )) {
                tl_layout.setVisibility( View.VISIBLE );

                ImageView cImage = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_categoryMark", "id"));
                cImage.setImageDrawable(resourceHelper.getDrawable("x00_00_category_mark"));
                TextView cText = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_categoryTitle", "id"));
                cText.setText(categoryTitles.get(position));
                cText.setTextColor(getColor("site_color"));
            } else {
                tl_layout.setVisibility( View.GONE );
            }

            // layoutに適用するデータを設定
            view.setTag(position);
            // The listener is set again on every bind because status 1 rows remove it, and a
            // recycled row would otherwise stay unclickable.
            view.setOnClickListener(itemClickListener);

            // ImageView 設定
            ImageView lImage = (ImageView)view.findViewById( getViewId("iv_line") );
            lImage.setImageDrawable( resourceHelper.getDrawable( "x02_01_line" ) );

            ImageView tv = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_photo", "id"));
            ImageView tText_v = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_textBase","id"));
            tText_v.setImageDrawable( resourceHelper.getDrawable( "x02_07_textbase_content" ) );
            TextView eName_v = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_episodeName", "id"));
            TextView pTitle_v = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_photoTitle", "id"));

            tv.setTag(position);

            // 閲覧済み確認
            UnreadImageView imageUnread = (UnreadImageView)view.findViewById( resourceHelper.getIdentifier( "uiv_photoUnread", "id" ) );
            imageUnread.setImageDrawable( resourceHelper.getDrawable( "x02_01_unread" ) );

            // The unread mark starts hidden with no animation on every bind, and the status branch
            // below decides what it does next.
            imageUnread.setVisibility( View.GONE );
            imageUnread.setAnimation(null);

            // 配信状態判断
            int status = item.getStatus();

            if( status == 0 ) {
                // A locked still shows only the key image, with no unread mark and no cached
                // thumbnail. ScenarioStillItem's names are inverted: isUnlocked() is true while
                // lockFlg is 0 (not yet got), and isRead() while unReadFlg (readend) is 0.
                if(item.isUnlocked()){
                    // 鍵のマークを表示
                    tv.setImageDrawable( resourceHelper.getDrawable( "x00_photo_key" ) );
                }else{
                    // 未読フラグ判断
                    if( item.isRead() ) {
                        imageUnread.startFade();
                    } else {
                        imageUnread.reset();
                    }

                    // キャッシュ済みサムネイルを読み込む
                    String cData = getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/";
                    // Thumbnails come from the same cache folder as album rows; when the file is
                    // missing, the tap drawable is shown instead.
                    Bitmap b = ImageLoader.loadBitmap(item.getImageName(), cData);

                    if (b != null) {
                        tv.setImageBitmap(null);
                        tv.setImageBitmap(b);
                    } else {
                        // タップマーク画像設定
                        tv.setImageDrawable( resourceHelper.getDrawable( "x00_photo_tap" ) );
                    }
                }
            }else if(status==1){
                // Status 1 rows show the coming-soon drawable and lose their click listener, so
                // tapping them does nothing.
                tv.setImageResource( resourceHelper.getIdentifier( "x00_photo_comingsoon", "drawable" ) );
                // 配信待ちは押せない様にクリックリスナーを外す
                view.setOnClickListener(null);
            }

            // タイトル、サブタイトル
            eName_v.setText(item.getChapterTitle());
            // The episode and still titles and their colors are set on every bind, whatever the
            // status.
            eName_v.setTextColor( getColor("photo_chapter_title_color"));
            pTitle_v.setText(item.getStillTitle());
            pTitle_v.setTextColor( getColor("photo_title_color"));
            return view;
        }
    }



}

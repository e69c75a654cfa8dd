/*
 * Lists the photo categories that have a story image, one row each, followed by one extra bonus
 * row at the end. The categories come from LoadDataManager and pass through filterWithImages; they
 * are reloaded only while the list is null or empty, and both onCreate and onResume set a fresh
 * PhotoListAdapter on the ListView. The adapter loads each row's image from the app's
 * files/content folder and fades in an unread mark when LoadDataManager reports unread content or
 * a pending task. Category rows are handled by the list's item click listener, while the bonus
 * row's image has its own listener.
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
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * [スチルギャラリー]ページのクラス
 * 
 */
public class PhotoInfoActivity extends BaseActivity {

    /** カテゴリ一覧のアダプタ */
    private ArrayAdapter<CharacterItem> photoAdapter;

    /** カテゴリ一覧情報の全部写真情報 */
    private List<CharacterItem> photoItems;

    /** ListView */
    private ListView photoListView;

    /** ListViewのカスタムセルの生成クラス */
    private LayoutInflater inflater;

    /**
     * [スチルギャラリー]ページを作成する
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 画面の設定
        setContentView(resourceHelper.getLayoutId("photo_info_activity_layout"));

        // 画面のタブの設定
        setupScreenWithDummy("page_title_photo_info", null);

        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // photoListViewの設定
        photoListView = (ListView) findViewById(resourceHelper.getIdentifier("lv_photoList",
                "id"));

        // On a new instance photoItems is still null, so the list is always loaded here; the check
        // matters for onResume.
        if (photoItems == null || photoItems.size() == 0) {
            List<CharacterItem> categories = 
                    LoadDataManager.getInstance().getCategories();

            // フィルタリング、写真が存在しないカテゴリを除外する
            photoItems = filterWithImages(categories);
        }

        photoAdapter = new PhotoListAdapter(this, photoItems);
        photoListView.setAdapter(photoAdapter);
        photoListView.setScrollingCacheEnabled(false);
        photoListView.setOnItemClickListener(createItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the list holds items it is kept, so categories that appear later are not picked up
        // while this activity lives; a new adapter is still set each time, which rebinds the rows
        // and recomputes their unread marks.
        if (photoItems == null || photoItems.size() == 0) {

            List<CharacterItem> categories =
                    LoadDataManager.getInstance().getCategories();
            photoItems = filterWithImages(categories);
        }

        photoAdapter = new PhotoListAdapter(this, photoItems);
        photoListView.setAdapter(photoAdapter);
        photoListView.setScrollingCacheEnabled(false);
        photoListView.setOnItemClickListener(createItemClickListener());
    }

    /**
     * ListViewのアダプタクラス
     * 
     */
    class PhotoListAdapter extends ArrayAdapter {
        final PhotoInfoActivity activity = PhotoInfoActivity.this;
        private final Context context;
        private final List<CharacterItem> items;
        private final String contentDir;

        /**
         * ListViewのアダプタクラスのデフォルトのコンストラクタ
         * 
         * @param context
         * @param values
         */
        public PhotoListAdapter(Context context, List<CharacterItem> values) {
            // Resource id 0 is passed because getView is overridden and inflates its own row
            // layout.
            super(context, 0, values);
            this.items = values;
            this.context = context;
            // Computed once per adapter; getView loads every category image from this folder.
            this.contentDir = context.getFilesDir().getAbsolutePath()
                    + "/content/";
        }

        /**
         * カテゴリ一覧情報を取得
         * 
         * @param i  取得するIndex
         * @return
         */
        public CharacterItem getPhotoItem(final int i) {
            // Valid only for 0 to items.size() - 1; the bonus row's index throws from List.get.
            return this.items.get(i);
        }

        @Override
        public int getCount() {
            // One more than the category count: with 3 categories there are 4 rows, and index 3 is
            // the bonus row.
            int count = 0;
            count = this.items.size();
            // ボーナス項目の分
            count++;
            return count;
        }

        @Override
        public Object getItem(int i) {
            // The bonus row, at index items.size(), has no item.
            return i < this.items.size() ? getPhotoItem(i) : null;
        }

        /**
         * ListViewのアイテムを取得
         */
        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // A recycled row keeps the image, listener and visibility from its previous position,
            // which is why the branches below set them again.
            if (v == null) {
                // 行のレイアウトを生成する
                v = inflater.inflate(
                        resourceHelper.getLayoutId("photo_info_listview_layout"), null);

            }
            // 大画外の設定
            ImageView image = (ImageView) v.findViewById(resourceHelper.getIdentifier(
                    "iv_photo", "id"));
            // 未読アイコンの設定
            UnreadImageView uiv = (UnreadImageView) v.findViewById(resourceHelper
                    .getIdentifier("uiv_photoUnread", "id"));

            // The index equal to items.size() is the bonus row; its unread mark fades while
            // LoadDataManager reports a pending root task.
            if (i == this.items.size()) {
                image.setImageDrawable(resourceHelper.getDrawable("x02_06_bonus"));
                image.setVisibility(View.VISIBLE);
                setImageLayout(image, image.getDrawable(),
                        SgpUtility.getDisplayWidth(context));
                image.setOnClickListener(new PhotoInfoBonusClickListener(this));

                // 未読表示の設定
                uiv.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
                if (LoadDataManager.getInstance().hasPendingRootTask()) {
                    uiv.startFade();
                } else {
                    uiv.reset();
                }
                // 大画外の幅を合わせること
                setImageLayout(image, image.getDrawable(),
                        SgpUtility.getDisplayWidth(context));

            } else {

                // 項目の取得
                CharacterItem item = items.get(i);
                // A category row's tap goes to the list, not to a recycled bonus row's listener.
                image.setOnClickListener(null);
                image.setClickable(false);

                // A blank name, which filterWithImages lets through because it drops only null,
                // hides both the image and the unread mark.
                if (StringUtils.isNotBlank(item.getPhotoStoryKeyName())) {
                    Bitmap bitmap = ImageLoader.loadBitmap(item.getPhotoStoryKeyName(), contentDir);
                    // If decoding fails, the image is hidden like a row without a name.
                    if (bitmap != null) {
                        image.setImageBitmap(null);
                        image.setImageBitmap(bitmap);

                        image.setVisibility(View.VISIBLE);
                    } else {
                        image.setVisibility(View.GONE);
                    }

                    // 未読マークの設定
                    uiv.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
                    // 写真既読／未読判定
                    String characterID = item.getId();
                    // The unread state is looked up per category, keyed by the item's id.
                    if (LoadDataManager.getInstance().hasUnreadContent(
                            characterID)) {
                        uiv.startFade();
                    } else {
                        uiv.reset();
                    }

                    // 画像の幅を合わせる
                    setImageLayout(image, image.getDrawable(),
                            SgpUtility.getDisplayWidth(context));
                } else {
                    image.setVisibility(View.GONE);
                    uiv.setVisibility(View.GONE);
                }

            }

            return v;
        }
    }

    /**
     * カテゴリ一覧アイテムクリックイベント 
     * 
     * @return カテゴリ一覧アイテムクリックイベント
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        // A new listener is made on each call, so onCreate and onResume each attach their own
        // instance holding this activity.
        return new PhotoInfoItemClickListener(this);
    }

    /**
     * 画像を持つ項目だけを抽出する
     * 
     * @param allItems
     * @return 写真がある項目だけのリスト
     */
    private List<CharacterItem> filterWithImages(
            List<CharacterItem> allItems) {
        // Keeps the input order and drops items whose image file name is null; allItems must be
        // non-null.
        List<CharacterItem> categories = new ArrayList<CharacterItem>();
        Iterator<CharacterItem> it = allItems.iterator();

        String iconContent = null;
        while (it.hasNext()) {
            CharacterItem item = it.next();
            iconContent = item.getPhotoStoryKeyName();
            if (iconContent != null) {
                categories.add(item);
            }
        }
        return categories;
    }

}

/*
 * Shows one still photo full screen, cropped to fill the display, and lets the user save it.
 * onCreate builds the photo's details from intent extras through createStillInfo, which picks one
 * of four sources by the still_type extra, and closes the screen when nothing is found. The inner
 * StillInfo holds those details and loads the bitmap from a folder chosen by the same type, so its
 * type has to be set before any load. onResume restarts the fade-in of the tap label each time the
 * screen returns. onSaveInstanceState and onRestoreInstanceState copy the per-type extras between
 * the saved Bundle and the intent.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.InviteInfo;

/**
 * 写真の拡大画像表示画面
 * 
 */
public class PhotoEnlargeActivity extends BaseActivity {

    /** txt_tapの点アンビメーション */
    ImageView tapLabel;

    /** ヘッダーの大画像 */
    private ImageView mainImage;

    /** 写真アルバムの選択された画像情報 */
    StillInfo stillInfo;

    // txt_tapのアンビメーション
    AlphaAnimation fadeInAnim;
    /**
     * holdAnim keeps full opacity for 3 seconds and fadeOutAnim fades to zero over 2 seconds;
     * onResume builds both but starts only fadeInAnim, and like fadeListener they sit in
     * package-visible fields.
     */
    AlphaAnimation holdAnim;
    AlphaAnimation fadeOutAnim;
    /**
     * Attached only to fadeInAnim; it is created in onResume with this activity as its argument.
     */
    Animation.AnimationListener fadeListener;

    /**
     * 各ページを作成する
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 画面の設定
        setContentView(resourceHelper.getLayoutId("photo_enlarge_activity_layout"));

        // 写真情報取得・設定
        stillInfo = this.createStillInfo(savedInstanceState);
        // Null covers a missing or unknown still_type as well as a lookup that threw
        // NullPointerException; returning right after finish() skips the rest of the setup, which
        // dereferences stillInfo.
        if (stillInfo == null) {
            // 写真が無い場合除外する
            finish();
            return;
        }

        // 画面のタイトルの設定
        this.setupScreenWithSave("page_title_photo_enlarge", new String[] {
                stillInfo.getTitle()
        });

        // The title bar set up just above is hidden on this screen, as is the message layout
        // further down, so only the photo and the tap label stay shown.
        LinearLayout headerBar = (LinearLayout) findViewById(resourceHelper.getIdentifier(
                "titleBar", "id"));
        headerBar.setVisibility(View.GONE);

        // 大画像の領域
        mainImage = (ImageView) findViewById(resourceHelper.getIdentifier("iv_main", "id"));

        // A tap on the photo goes to PhotoEnlargeMessageClickListener, which is given this
        // activity.
        mainImage.setOnClickListener(new PhotoEnlargeMessageClickListener(this));
        // 大画像の領域
        showMainImage();

        // The label only gets its drawable here; its fade-in is started from onResume, which runs
        // after onCreate has found the view.
        tapLabel = (ImageView) findViewById(resourceHelper.getIdentifier("iv_tapLabel", "id"));
        tapLabel.setImageDrawable(resourceHelper.getDrawable("x02_14_tap"));

        RelativeLayout layout = (RelativeLayout) findViewById(resourceHelper
                .getIdentifier("layout_msg", "id"));
        layout.setVisibility(View.GONE);
    }

    /**
     * 大画像の領域を設定する
     */
    private void showMainImage() {
        // Draws the photo as a center crop: the source rectangle is trimmed until it has the
        // display's aspect ratio, then stretched onto a bitmap exactly the display's size.
        int displayWidth = SgpUtility.getDisplayWidth(this); // 画面表示幅
        int displayHeight = SgpUtility.getDisplayHeight(this); // 画面表示高さ

        // The bitmap is read from disk on each call, and its width and height drive both scale
        // factors below, so it has to be non-null here.
        Bitmap src = stillInfo.loadStillBitmap();// 画像
        // 取得
        int width = src.getWidth(); // 画像幅
        int height = src.getHeight(); // 画像高さ

        // Each scale maps one side of the photo onto the matching display side; for example, a
        // 1000x1000 photo on a 1080x1920 display gives scaleWidth 1.08 and scaleHeight 1.92.
        float scaleWidth = (displayWidth * 1.0f) / width; // 画像の幅のScale
        float scaleHeight = (displayHeight * 1.0f) / height; // 画像の高さのScale

        // Continuing the example, scaling by height makes the photo 1920 wide and scaling by width
        // makes it 1080 high.
        int scaledImageWidth = (int) (scaleHeight * width);// 元画像を高さに基づいて計算した幅
        int scaledImageHeight = (int) (scaleWidth * height);// 元画像を幅に基づいて計算した高さ

        // 2枚画像をもとに切り取り、貼り付ける座標、幅を設定
        int topX = 0;
        // The source rectangle starts as the whole photo; exactly one branch below trims it by the
        // same amount on two opposite sides.
        int topY = 0;
        int botX = width;
        int botY = height;

        // 切り取るイメージを決める
        if (scaledImageHeight <= displayHeight) {
            // 元画像を幅に基づいて計算した高さが、表示領域に収まる場合、
            // 左右を切り取る
            int w = (int) ((scaledImageWidth - displayWidth) / 2 / scaleHeight);
            // Example: (1920 - 1080) / 2 is 420 in integer math and 420 / 1.92 truncates to 218,
            // so the source runs from x 218 to 782, a 564x1000 strip close to the 1080x1920 ratio.
            topX = w;
            botX -= w;
        } else {
            // 元画像を幅に基づいて計算した高さが、表示領域に収まらない場合、
            // 上下を切り取る
            int h = (int) ((scaledImageHeight - displayHeight) / 2 / scaleWidth);
            // Example: a 1000x3000 photo on a 1080x1920 display gives scaledImageHeight 3240, so h
            // is (3240 - 1920) / 2 / 1.08, truncated to 611, and rows 611 to 2389 are kept.
            topY = h;
            botY -= h;
        }

        // サイズ変更用イメージ
        Canvas canvas = new Canvas();
        // 変換後のイメージを作成
        Bitmap scaledBitmap = Bitmap.createBitmap(displayWidth, displayHeight,
                Bitmap.Config.ARGB_8888);
        // The result has the display's size whatever the photo's size, at four bytes per pixel for
        // ARGB_8888.
        canvas.setBitmap(scaledBitmap);

        // 元イメージを描画
        canvas.drawBitmap(src, new Rect(topX, topY, botX, botY), new Rect(0, 0,
                displayWidth, displayHeight), null);

        mainImage.setImageBitmap(null);
        mainImage.setImageBitmap(scaledBitmap);
    }

    /**
     * 写真情報を生成する
     * 
     * @param savedInstanceState
     * 
     * @return 生成された写真情報
     */
    public StillInfo createStillInfo(Bundle savedInstanceState) {
        // Starts null, so a missing or unknown still_type, which matches no branch, yields null
        // and onCreate closes the screen.
        StillInfo stillInfo = null;

        Intent intent = getIntent();
        String stillType = intent.getStringExtra("still_type");

        // 写真情報を取得
        LoadDataManager dm = LoadDataManager.getInstance();

        try {

            // A story photo carries all its details in extras and needs no lookup; the other three
            // types carry only ids and fetch the rest from LoadDataManager.
            if ("story".equals(stillType)) {
                // ストーリー
                String characterID = intent.getStringExtra("photo_character_id");
                String stillID = intent.getStringExtra("photo_still_id");
                String message = intent.getStringExtra("photo_message");
                String title = intent.getStringExtra("photo_title");
                String fileName = intent.getStringExtra("photo_file_name");

                stillInfo = new StillInfo();
                stillInfo.setCharacterId(characterID);
                stillInfo.setStillId(stillID);
                stillInfo.setMessage(message);
                stillInfo.setTitle(title);
                stillInfo.setStillType(stillType);
                stillInfo.setFileName(fileName);

            } else if ("album".equals(stillType)) {
                // スチルギャラリー
                String characterID = intent.getStringExtra("photo_character_id");
                String productID = intent.getStringExtra("photo_product_id");
                String stillID = intent.getStringExtra("photo_still_id");
                // If findAlbum returns null, the StillInfo constructor dereferences it and the
                // NullPointerException is caught below, giving null.
                AlbumItem albumItem = dm.findAlbum(characterID,
                        productID, stillID);
                stillInfo = new StillInfo(albumItem);

                // The data constructors never set the type, so it is set after each one;
                // loadStillBitmap uses it to choose the folder.
                stillInfo.setStillType(stillType);

            } else if ("inviter".equals(stillType)) {
                // 招待者で送った写真
                String stillID = intent.getStringExtra("photo_still_id");
                InviteInfo inviteInfo = dm.findInviteInfo(stillID);
                stillInfo = new StillInfo(inviteInfo);

                stillInfo.setStillType(stillType);
            } else if ("invitee".equals(stillType)) {
                // 被招待者で受け取った写真
                String stillID = intent.getStringExtra("photo_still_id");
                // Received photos come from findSubInviteInfo and sent ones from findInviteInfo,
                // but both become a StillInfo the same way.
                InviteInfo inviteInfo = dm.findSubInviteInfo(stillID);
                stillInfo = new StillInfo(inviteInfo);
                stillInfo.setStillType(stillType);
            }
        } catch (NullPointerException e) {
            // 写真が無い場合除外する
            stillInfo = null;
        }

        return stillInfo;
    }

    /**
     * 画面停止後に再生
     */
    public void onResume() {
        // The animations are rebuilt on every resume, so coming back to this screen replays the
        // label from fully transparent.
        super.onResume();
        // txt_tapの備アンビメーション
        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        // Durations are in milliseconds: 1 s to fade in, 3 s held, 2 s to fade out.
        fadeInAnim.setDuration(1000);

        holdAnim = new AlphaAnimation(1.0f, 1.0f);
        holdAnim.setDuration(3000);

        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(2000);

        // タップラベルのアンメージョンのアニメーションリスン
        fadeListener = new PhotoEnlargeAnimationListener(this);
        // タップラベルのアンメージョンのアニメーションセト
        fadeInAnim.setAnimationListener(fadeListener);

        // 点アンビメーションの開始
        tapLabel.startAnimation(fadeInAnim);

        logDebug("startAnime: mAppeAnime");
    }

    /**
     * 「保存」ボタンを押す領域設定
     * 
     * @param view
     */
    public void onSave(View view) {
        // 保存ボタンを押す処理
        boolean result = ImageLoader.saveBitmap(context,
                stillInfo.loadStillBitmap(), stillInfo.getFileName(),
                stillInfo.getTitle(), stillInfo.getStillType());

        // メッセージを表示
        if (result) {
            // The bitmap is reloaded from its file, so the saved image is the uncropped photo
            // rather than the display-sized copy on screen; which dialog text is shown depends
            // only on saveBitmap's boolean result.
            SgpUtility.showAlertDialog(context,
                    resourceHelper.getResourceString("dialog_msg_still_enlarge_saved"));
        } else {
            SgpUtility.showAlertDialog(context,
                    resourceHelper.getResourceString("dialog_msg_still_enlarge_failed"));
        }
    }

    /**
     * アプリの情報保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes, per type, the same keys that createStillInfo reads: five strings for story,
        // three ids for album, only photo_still_id for inviter and invitee, and just still_type
        // for any other value.
        String stillType = getIntent().getStringExtra("still_type");
        outState.putString("still_type",
                getIntent().getStringExtra("still_type"));

        // 写真情報を取得
        if ("story".equals(stillType)) {
            // ストーリー

            outState.putString("photo_character_id",
                    getIntent().getStringExtra("photo_character_id"));

            outState.putString("photo_still_id",
                    getIntent().getStringExtra("photo_still_id"));

            outState.putString("photo_message",
                    getIntent().getStringExtra("photo_message"));

            outState.putString("photo_title",
                    getIntent().getStringExtra("photo_title"));

            outState.putString("photo_file_name",
                    getIntent().getStringExtra("photo_file_name"));
        } else if ("album".equals(stillType)) {
            // スチルギャラリー

            outState.putString("photo_character_id",
                    getIntent().getStringExtra("photo_character_id"));

            outState.putString("photo_product_id",
                    getIntent().getStringExtra("photo_product_id"));

            outState.putString("photo_still_id",
                    getIntent().getStringExtra("photo_still_id"));

        } else if ("inviter".equals(stillType)) {
            // 招待者で送った写真
            outState.putString("photo_still_id",
                    getIntent().getStringExtra("photo_still_id"));
        } else if ("invitee".equals(stillType)) {
            // 被招待者で受け取った写真
            outState.putString("photo_still_id",
                    getIntent().getStringExtra("photo_still_id"));

        }
    }

    /**
     * アプリの情報取得
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Copies the saved strings back into this activity's intent under the same keys; a missing
        // or unknown still_type copies nothing.
        String stillType = savedInstanceState.getString("still_type");
        // 写真情報を取得
        if ("story".equals(stillType)) {
            // ストーリー
            getIntent().putExtra(
                    "photo_character_id",
                    savedInstanceState.getString("photo_character_id"));
            getIntent().putExtra(
                    "photo_still_id",
                    savedInstanceState.getString("photo_still_id"));
            getIntent().putExtra(
                    "photo_message",
                    savedInstanceState.getString("photo_message"));
            getIntent().putExtra("photo_title",
                    savedInstanceState.getString("photo_title"));
            getIntent().putExtra(
                    "photo_file_name",
                    savedInstanceState.getString("photo_file_name"));
        } else if ("album".equals(stillType)) {
            // スチルギャラリー
            getIntent().putExtra(
                    "photo_character_id",
                    savedInstanceState.getString("photo_character_id"));
            getIntent().putExtra(
                    "photo_product_id",
                    savedInstanceState.getString("photo_product_id"));
            getIntent().putExtra(
                    "photo_still_id",
                    savedInstanceState.getString("photo_still_id"));
        } else if ("inviter".equals(stillType)) {
            // 招待者で送った写真
            getIntent().putExtra(
                    "photo_still_id",
                    savedInstanceState.getString("photo_still_id"));
        } else if ("invitee".equals(stillType)) {
            // 被招待者で受け取った写真
            getIntent().putExtra(
                    "photo_still_id",
                    savedInstanceState.getString("photo_still_id"));
        }

    }

    /**
     * ページを閉じる
     */
    public void onDestroy() {
        super.onDestroy();
        // System.gc() only asks the runtime for a collection; the runtime may do nothing.
        System.gc();
    }

    /**
     * 写真の詳細情報
     * 
     */
    class StillInfo {
        /**
         * A non-static inner class, so loadStillBitmap calls the enclosing activity's getCacheDir
         * and getFilesDir. Which fields are filled depends on the constructor: the default one
         * leaves all of them for the setters, the InviteInfo one does not set characterId, and
         * neither data constructor sets stillType.
         */
        private String stillId;
        private String characterId;
        private String productId;
        private String title;
        private String message;
        private String fileName;
        private String stillType;

        /**
         * Set only by the AlbumItem constructor; null in every other case.
         */
        private AlbumItem albumInfo;

        /**
         * デフォルトのコンストラクタ 
         */
        public StillInfo() {
            super();
        }

        /**
         * 招待情報から生成
         * 
         * @param inviteInfo
         */
        public StillInfo(InviteInfo inviteInfo) {
            stillId = inviteInfo.getId();
            productId = inviteInfo.getProductId();
            title = inviteInfo.getStillTitle();
            message = inviteInfo.getLines();
            fileName = inviteInfo.getKeyName();
        }

        /**
         * アルバムの中で選択された写真で生成
         * 
         * @param albumInfo
         */
        public StillInfo(AlbumItem albumInfo) {
            this.stillId = albumInfo.getStillId();
            this.fileName = albumInfo.getImageName();
            this.title = albumInfo.getStillTitle();
            this.message = albumInfo.getLines();
            this.albumInfo = albumInfo;
        }

        /**
         * @return the stillType
         */
        public String getStillType() {
            return stillType;
        }

        /**
         * @param stillId
         *            the stillId to set
         */
        public void setStillId(String stillId) {
            this.stillId = stillId;
        }

        /**
         * スチルのファイル名を返す
         * 
         * @return スチルのファイル名
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * キャラクタのIDを設定
         * 
         * @param characterId
         */
        public void setCharacterId(String characterId) {
            this.characterId = characterId;
        }

        /**
         * スチルのタイトル名を返す
         * 
         * @return スチルのタイトル
         */
        public String getTitle() {
            return title;
        }

        /**
         * @param stillType
         *            the stillType to set
         */
        public void setStillType(String stillType) {
            this.stillType = stillType;
        }

        /**
         * スチルのセリフを返す
         * 
         * @return スチルのセリフ
         */
        public String getMessage() {
            return message;
        }

        /**
         * スチルのファイル名を設定
         * 
         * @param fileName
         *            スチルのファイル名
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * BITMAPデータを取得
         * 
         * @return
         */
        public Bitmap loadStillBitmap() {
            // story and album images are read from the stillCache folder in the cache directory,
            // inviter and invitee images from the content folder in the files directory; any other
            // type, null included, returns null without loading.
            if ("story".equals(stillType)) {
                return ImageLoader.loadBitmap(fileName,
                        getCacheDir().getAbsoluteFile() + "/stillCache/");
            } else if ("album".equals(stillType)) {
                return ImageLoader.loadBitmap(fileName,
                        getCacheDir().getAbsoluteFile() + "/stillCache/");
            } else if ("inviter".equals(stillType)) {
                return ImageLoader.loadBitmap(fileName,
                        getFilesDir().getAbsoluteFile() + "/content/");
            } else if ("invitee".equals(stillType)) {
                return ImageLoader.loadBitmap(fileName,
                        getFilesDir().getAbsoluteFile() + "/content/");
            }

            return null;
        }

        /**
         * スチルのタイトル名を設定
         * 
         * @param title
         *            スチルのタイトル名
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * スチルのセリフを設定
         * 
         * @param message
         *            スチルのセリフ
         */
        public void setMessage(String message) {
            this.message = message;
        }
    }
}

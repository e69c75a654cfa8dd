/*
 * Shows one mail in full. The mail is fetched by the "mailId" intent extra, marked read in the
 * database if unread, and its header labels are filled in. showMailBody then opens PrologueCache
 * from the "filePath" extra to fill in the body text and an optional image. The body layouts are
 * hidden, and message 1 is posted to layoutHandler after 100 ms, both from showMailBody and from
 * every gain of window focus. buildExtraBorders stacks a top image, repeated middle images and a
 * bottom image in borderView until they reach the measured height of the text area. onDestroy
 * nulls the handler so no further messages are posted.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.entity.MailItem;
import com.solrodex.smap.scenario.core.view.PrologueCache;
import com.solrodex.smap.scenario.SkipSettings;

/**
 * MAIL DETAILアクティビティ
 */
public class MailDetailActivity extends BaseActivity {

    /** メール */
    MailItem mail;

    /** ハンドラ */
    @SuppressLint("HandlerLeak")
    Handler layoutHandler = new MailDetailHandler(this);

    /**
     * Returns the height the image's drawable takes when scaled to the given width at its own
     * aspect ratio. A 600x40 drawable at width 1000 gives 1000/600*40 = 66.
     */
    private int scaledHeight(ImageView image, int width){
        return (int)(((width*1.0f)/image.getDrawable().getIntrinsicWidth()) * image.getDrawable().getIntrinsicHeight());
    }

    /**
     * 本文領域に外枠を付けます。
     * 
     * @param topView
     *            本文領域
     * @param borderView
     *            外枠を配置するビュー
     */
    void buildExtraBorders(LinearLayout topView, LinearLayout borderView) {

        // Earlier border pieces are cleared first, so calling this again rebuilds the frame
        // instead of adding more pieces.
        borderView.removeAllViews();
        // All four margins are the screen width divided by 35, truncated. On 1080 px this is 30,
        // which leaves a border width of 1080 - 2*30 = 1020.
        setLayoutMargins(borderView, new Integer[] { (int) (1 * SgpUtility.getDisplayWidth(context) / 35f),
                (int) (1 * SgpUtility.getDisplayWidth(context) / 35f), (int) (1 * SgpUtility.getDisplayWidth(context) / 35f),
                (int) (1 * SgpUtility.getDisplayWidth(context) / 35f) });

        //追加した画像の高さの合計を保持しておく。
        int top = 0;
        
        //左右のマージンを除いた幅。
        int width = SgpUtility.getDisplayWidth(context)-(int) (1 * SgpUtility.getDisplayWidth(context) / 35f)*2;
        
        ImageView imageTop = new ImageView(this);
        ImageView imageBottom = new ImageView(this);
        
        imageTop.setImageDrawable(resourceHelper.getDrawable("x04_16_extra_base_a"));
        imageBottom.setImageDrawable(resourceHelper.getDrawable("x04_16_extra_base_c"));
        
        //サイズを調整する。
        setImageLayoutWithMargins(imageTop, imageTop.getDrawable(), width,
                new Integer[]{0,0,0,0});
        // Both end pieces are sized to the border width before they are added, and their heights
        // are counted with the same width through scaledHeight.
        setImageLayoutWithMargins(imageBottom, imageBottom.getDrawable(), width,
                new Integer[]{0,0,0,0});
        
        imageTop.setScaleType(ImageView.ScaleType.FIT_XY);
        imageBottom.setScaleType(ImageView.ScaleType.FIT_XY);

        //そしたらaddする。
        borderView.addView(imageTop);
        borderView.addView(imageBottom);

        //addしたものの高さを合計する。
        top += scaledHeight(imageTop, width);
        top += scaledHeight(imageBottom, width);
        
        // 本文領域の高さにマージンを足す。
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)topView.getLayoutParams();
        // The target is topView's height plus its top and bottom margins. getHeight is 0 until
        // topView has been laid out, in which case only the margins plus 30 are covered.
        int bottom = topView.getHeight()+param.topMargin+param.bottomMargin;

        bottom += 30;
        
        //本文領域の高さに届くまで中央の画像を足していく。
        while(top < bottom){
            ImageView imageMid = new ImageView(this);
            imageMid.setImageDrawable(resourceHelper.getDrawable("x04_16_extra_base_b"));
            setImageLayoutWithMargins(imageMid, imageMid.getDrawable(), width,
                    new Integer[]{0,0,0,0});
            imageMid.setScaleType(ImageView.ScaleType.FIT_XY);
            //上端の画像の直後に追加する。
            borderView.addView(imageMid, 1);
            top += scaledHeight(imageMid, width); 
        }
    }

    /**
     * ビューにマージンを設定します。
     * 
     * @param view
     *            ビュー
     * @param margins
     *            マージン(左、上、右、下)
     */
    private void setLayoutMargins(LinearLayout view, Integer[] margins) {
        // A null view is ignored. If the view's LayoutParams are not RelativeLayout params, the
        // cast fails, the exception is swallowed and the margins stay as they were.
        if (view != null) {
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.setMargins(margins[0].intValue(), margins[1].intValue(), margins[2].intValue(),
                        margins[3].intValue());

                view.setLayoutParams(params);
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * メールを取得します。
     * 
     * @param mailId
     *            メールID
     */
    private MailItem openMail(String mailId) {
        // The database write below changes the stored read state only. The item returned is the
        // one fetched before that write.
        MailItem mail = DatabaseManager.getInstance().getMail(AppSession.getUserId(),
                mailId);

        // 未読だったら既読状態にする。
        if (mail.getReadState() == 0) {
            DatabaseManager.getInstance().markRead(mail.getMailId(), mail.getCharacterId());
        }

        return mail;
    }

    /**
     * シナリオ
     * 
     * @param name
     *            ファイルパス
     */
    private void showMailBody(String name) {
        // PrologueCacheを閉じる
        if (PrologueCache.getInstance() != null) {
            // Any open PrologueCache instance is released before a new one is opened, so
            // getInstance() below refers to the cache for this file name.
            PrologueCache.getInstance().release();
        }

        // PrologueCacheを開く
        PrologueCache.openNamed(context, name);

        // The mail item is replaced by the one fillMailInfo returns, so the text and image path
        // read below come from the cache.
        mail = PrologueCache.getInstance().fillMailInfo(mail);

        // テキストを表示します。
        TextView text = (TextView) findViewById(getViewId("tv_mailText"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(30));
        text.setText(mail.getText());

        // テキストの色を指定カラーにします。
        int textColor = getColor("mail_color");
        text.setTextColor(textColor);

        // An image is added only when the path is non-empty and the bitmap loads. Otherwise the
        // body holds the text alone.
        if (mail.getImagePath() != null && !"".equals(mail.getImagePath())) {
            Bitmap bitmap = PrologueCache.getInstance().getScaledBitmap(mail.getImagePath(), 1.0f);
            if (bitmap != null) {
                LinearLayout wrap = (LinearLayout) findViewById(getViewId("layout_text"));
                ImageView image = new ImageView(this);
                image.setImageBitmap(null);
                image.setImageBitmap(bitmap);

                wrap.addView(image);

                // 左右の余白を除いた幅
                int rightWidth = SgpUtility.getDisplayWidth(context) - (int) (1 * SgpUtility.getDisplayWidth(context) / 25f) * 2 - 10;

                // 画像のサイズを調整します。
                setImageLayout(image, image.getDrawable(), rightWidth);
            }
        }

        LinearLayout layoutText = (LinearLayout) findViewById(getViewId("layout_text"));
        LinearLayout layoutBase = (LinearLayout) findViewById(getViewId("layout_base"));

        // Both body layouts stay invisible after this method; nothing else in this class makes
        // them visible again.
        layoutText.setVisibility(View.INVISIBLE);
        layoutBase.setVisibility(View.INVISIBLE);

        // レイアウト調整のために呼び出します。
        if (layoutHandler != null) {
            // Message code 1 is posted to run 100 ms later, after this method and onCreate have
            // returned.
            layoutHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * アクティビティ生成
     * 
     * @param savedInstanceState
     *            保存されたインスタンス状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupScreenWithDelete and the lookups below, all of which need
        // its views.
        setContentView(resourceHelper.getLayoutId("mail_detail_activity_layout"));
        setupScreenWithDelete("page_title_mail_detail", null);
        setNavigationButtons();

        // マージンの設定
        {
            // A ClassCastException inside setLayoutMargins leaves these margins unset if
            // layout_text is not in a RelativeLayout.
            LinearLayout layoutText = (LinearLayout) findViewById(getViewId("layout_text"));
            // The text area margins are 1/25 of the screen width, matching the insets used for the
            // image width in showMailBody.
            setLayoutMargins(layoutText, new Integer[] { (int) (1 * SgpUtility.getDisplayWidth(context) / 25f),
                    (int) (1 * SgpUtility.getDisplayWidth(context) / 25f), (int) (1 * SgpUtility.getDisplayWidth(context) / 25f),
                    (int) (1 * SgpUtility.getDisplayWidth(context) / 25f) });
        }

        // メールを開きます。
        mail = openMail(getIntent().getStringExtra("mailId"));

        // 表示処理開始
        {
            int color = getColor("mail_color");
            
            TextView fromLabel = (TextView) findViewById(getViewId("tv_fromLabel"));
            TextView reciveDataLabel = (TextView) findViewById(getViewId("tv_reciveDataLabel"));
            TextView toLabel = (TextView) findViewById(getViewId("tv_toLabel"));
            TextView subjectLabel = (TextView) findViewById(getViewId("tv_subjectLabel"));

            ImageView fromUnderLine = (ImageView) findViewById(getViewId("iv_fromUnderLine"));
            ImageView toUnderLine = (ImageView) findViewById(getViewId("iv_toUnderLine"));

            ImageView subjectUnderLine = (ImageView) findViewById(getViewId("iv_subjectUnderLine"));
            ImageView reciveDataUnderLine = (ImageView) findViewById(getViewId("iv_reciveDataUnderLine"));

            // With mail enabled, the FROM and TO rows and their underlines are shown. Otherwise
            // only the labels are hidden, and the underline margins are zeroed so the hidden rows
            // take less vertical space.
            if(isMailEnabled())
            {
                // FROM, TOフラグがオンの場合
                fromLabel.setVisibility(View.VISIBLE);
                toLabel.setVisibility(View.VISIBLE);
                fromUnderLine.setVisibility(View.VISIBLE);
                toUnderLine.setVisibility(View.VISIBLE);
                
                fromLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));
                toLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));

                // ラベルを表示します。
                fromLabel.setText(String.format("FROM : %s", mail.getSenderName()));
                // The TO name is the first name from SkipSettings, not a field of the mail.
                toLabel.setText(String.format("TO : %s", SkipSettings.getInstance().getFirstName()));

                // 差出人用のマーク
                fromLabel.setCompoundDrawables(
                        getScaledDrawable("x00_00_category_mark", (int) fromLabel.getTextSize()), null,
                        null, null);
                toLabel.setCompoundDrawables( getScaledDrawable("x00_00_category_mark", (int) toLabel.getTextSize()), null,
                                null, null);

                fromLabel.setGravity(Gravity.CENTER_VERTICAL);
                toLabel.setGravity(Gravity.CENTER_VERTICAL);

                fromLabel.setCompoundDrawablePadding(getScaledPadding());
                toLabel.setCompoundDrawablePadding(getScaledPadding());
                
                //テキストの色を指定カラーにします。
                fromLabel.setTextColor(color);
                toLabel.setTextColor(color);
                
                // 差出人の差し込み線
                fromUnderLine.setImageDrawable(resourceHelper.getDrawable("x04_16_line"));
                // 宛先の差し込み線
                toUnderLine.setImageDrawable(resourceHelper.getDrawable("x04_16_line"));
            }
            else
            {
                // FROM, TOフラグがオフの場合
                fromLabel.setVisibility(View.GONE);
                toLabel.setVisibility(View.GONE);
                
                // The underline images stay in place in this branch. Only their vertical margins
                // are removed, and no drawable is set on them.
                ViewGroup.MarginLayoutParams fromUnderLineParams = (ViewGroup.MarginLayoutParams)fromUnderLine.getLayoutParams();
                fromUnderLineParams.topMargin = 0;
                fromUnderLineParams.bottomMargin = 0;
                
                ViewGroup.MarginLayoutParams toUnderLineParams = (ViewGroup.MarginLayoutParams)toUnderLine.getLayoutParams();
                toUnderLineParams.topMargin = 0;
                toUnderLineParams.bottomMargin = 0;
            }

            subjectLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));
            reciveDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));

            subjectLabel.setText(String.format("SUBJECT : %s", mail.getTitle()));
            reciveDataLabel.setText(String.format("DATE : %s", mail.getReceiveTime()));

            // 件名用のマークを表示します。
            // スケーリング
            {
                // As with the FROM and TO rows, the marks are sized after the text size is set at
                // the lines above.
                subjectLabel.setCompoundDrawables(
                        getScaledDrawable("x00_00_category_mark", (int) subjectLabel.getTextSize()), null,
                        null, null);
                reciveDataLabel.setCompoundDrawables(
                        getScaledDrawable("x00_00_category_mark", (int) reciveDataLabel.getTextSize()), null,
                        null, null);

                subjectLabel.setGravity(Gravity.CENTER_VERTICAL);
                reciveDataLabel.setGravity(Gravity.CENTER_VERTICAL);

                subjectLabel.setCompoundDrawablePadding(getScaledPadding());
                reciveDataLabel.setCompoundDrawablePadding(getScaledPadding());
            }

            // テキストの色を指定カラーにします。
            subjectLabel.setTextColor(color);
            reciveDataLabel.setTextColor(color);
            
            // 件名の下の差し込み線
            subjectUnderLine.setImageDrawable(resourceHelper.getDrawable("x04_16_line"));
            // 受信日時の下の差し込み線
            reciveDataUnderLine.setImageDrawable(resourceHelper.getDrawable("x04_16_line"));
        }

        // The body comes last because it needs the loaded mail and the layout_text margins already
        // set above.
        showMailBody(getIntent().getStringExtra("filePath"));
    }

    /**
     * メール削除
     * 
     * @param view
     *            ビュー
     */
    public void onDelete(View view) {
        // Only a confirmation dialog is shown here. What happens on confirmation is left to
        // MailDetailDialogListener, which is given this activity.
        SgpUtility.showConfirmDialog(this, new MailDetailDialogListener(this),
                resourceHelper.getResourceString("dialog_msg_mail_delete"));
    }

    /**
     * アクティビティが終了するときに呼び出されます。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler stops onWindowFocusChanged and showMailBody from posting after
        // destroy; a message already queued still arrives.
        layoutHandler = null;
    }

    /**
     * フォーカスが変更されたときに呼び出されます。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every gain of focus, not only the first, so the margin and the handler
        // message are applied again each time the window is focused.
        if (hasFocus) {

            LinearLayout layoutText = (LinearLayout) findViewById(getViewId("layout_text"));
            ImageView fromUnderLine = (ImageView) findViewById(getViewId("iv_fromUnderLine"));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutText
                    .getLayoutParams();

            // The top margin becomes the screen width minus the measured FROM underline width,
            // changed in place on the view's own LayoutParams. For example, 1080 - 1000 gives 80.
            // Before layout getWidth() is 0, which gives the full screen width.
            params.topMargin = SgpUtility.getDisplayWidth(context) - fromUnderLine.getWidth();

            // レイアウト調整のために呼び出します。
            if (layoutHandler != null) {
                layoutHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }
}

/*
 * Shows the mail list for the character whose ID arrives in the intent extra "characterId". Mails
 * are read from DatabaseManager for the current session user. onCreate builds the list once.
 * onResume reloads the mails and installs a new adapter while keeping the scroll position.
 * MailBoxAdapter inflates and sizes each row a single time, with sizes scaled from a
 * 630-pixel-wide baseline. On every bind it fills in the texts, colour, sender visibility and the
 * open or close image. isMailEnabled() decides which label carries the mark and whether the sender
 * column is shown at all.
 */
package com.solrodex.smap;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.entity.MailItem;

import java.util.ArrayList;

/**
 * MAIL BOXアクティビティ
 */
public class MailBoxActivity extends BaseActivity {

    static boolean            isDownloading = false;

    /** Mailリスト */
    private ListView          mailList;

    /** Mail情報のリスト */
    ArrayList<MailItem>       mails;

    /**
     * キャラクターのメール一覧を取得します。
     * 
     * @param characterId
     *            キャラクターID
     * @return メール一覧
     */
    private ArrayList<MailItem> loadMails(String characterId) {
        // Both keys are needed: the user ID comes from the session and the character ID from the
        // caller, so the same character shows different mail for different users.
        return DatabaseManager.getInstance().getMails(AppSession.getUserId(), characterId);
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
        // The layout must be set before any findViewById call below, or the lookups of lv_mailList
        // and the row views find nothing.
        setContentView(resourceHelper.getLayoutId("mail_box_activity_layout"));
        setupScreenWithDummy("page_title_mail_box", null);
        setNavigationButtons();

        // The list view is held in a field because onResume reads its children and scroll position
        // later.
        mailList = (ListView) findViewById(resourceHelper.getIdentifier("lv_mailList", "id"));

        // 獲得できるメール一覧を取得します。
        mails = loadMails(getIntent().getStringExtra("characterId"));

        // 一覧を設定します。
        mailList.setAdapter(new MailBoxAdapter(this, mails));
        // The listener receives the activity itself, so it can reach this activity's mails list
        // and state.
        mailList.setOnItemClickListener(new MailBoxItemClickListener(this));
    }

    /**
     * リジューム
     */
    @Override
    public void onResume() {
        // When the list has no child rows, nothing is reloaded here and the list built in onCreate
        // stays. This is the case for an empty mailbox, and for a first resume before the list has
        // been laid out.
        super.onResume();

        // スクロール位置を保持
        if (mailList.getChildAt(0) != null) {
            // top is the adapter position of the first visible row, and scrollY is that row's
            // pixel offset from the list's top edge. The offset is negative when the row is partly
            // scrolled off, for example row 3 shown 40 px above the edge gives top 3 and scrollY
            // -40.
            int top = mailList.getFirstVisiblePosition();
            int scrollY = mailList.getChildAt(0).getTop();

            // 獲得できるメール一覧を取得します。
            mails = loadMails(getIntent().getStringExtra("characterId"));

            // 一覧を設定します。
            mailList.setAdapter(new MailBoxAdapter(this, mails));

            // Setting a new adapter resets the scroll. Restoring position and offset afterwards
            // keeps the same row at the same pixel spot, even when the list returned from the
            // database changed in between.
            mailList.setSelectionFromTop(top, scrollY);
        }
    }

    /**
     * リストアダプタ
     */
    class MailBoxAdapter extends BaseAdapter {

        /** コンテキスト */
        private Context              context;

        /** メール一覧 */
        private ArrayList<MailItem>  mails;

        // レイアウト調整用
        /** 画面幅630を基準とした倍率 */
        private float                density;

        /**
         * Adapterを生成します。
         * 
         * @param context
         *            コンテキスト
         * @param mails
         *            メール
         */
        public MailBoxAdapter(Context context, ArrayList<MailItem> mails) {
            this.context = context;
            this.mails = mails;
            // density is the screen width divided by 630, so every size written for a 630-wide
            // screen can be multiplied by it. On a 1080-pixel-wide screen density is about 1.714,
            // so a width of 175 becomes 300 px.
            density = 1.0f * SgpUtility.getDisplayWidth(this.context) / 630.0f;
        }

        /**
         * @return 要素数
         */
        public int getCount() {
            // The count follows the list given at construction. onResume builds a new adapter
            // instead of changing this list.
            return mails.size();
        }

        /**
         * @param position
         *            位置
         * @return nothing
         */
        public Object getItem(int position) {
            // Rows are bound from mails by position inside getView, not through this method.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * いわゆるListViewの項目一つ一つ.
         * 
         * @param position
         *            　位置
         * @param convertView
         *            ビュー
         * @param parent
         *            親ビュー
         * @return 項目のビュー
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView open = null;
            ImageView base = null;
            TextView senderName = null;
            TextView receiveTime = null;
            TextView mailSubject = null;

            if (convertView == null) {
                // Everything from here to the else branch runs only for a freshly inflated row. A
                // recycled convertView keeps the drawables, marks and layout parameters it got
                // when first inflated, and only its views are looked up again.
                convertView = LayoutInflater.from(context).inflate(resourceHelper.getLayoutId("mail_box_listview_layout"),
                        null);

                open = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_mailOpenClose", "id"));
                base = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_mailBase", "id"));
                senderName = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_senderName", "id"));
                receiveTime = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_receiveTime", "id"));
                mailSubject = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_mailSubject", "id"));

                LinearLayout layoutLabel = (LinearLayout)convertView.findViewById(resourceHelper.getIdentifier("layout_Label", "id"));
                
                // The initial drawables are set before sizing because the width split below reads
                // their intrinsic sizes.
                open.setImageDrawable(resourceHelper.getDrawable("x04_15_e_close"));
                base.setImageDrawable(resourceHelper.getDrawable("x04_15_extra_list"));

                // The mark goes on the sender label when mail is enabled and on the receive-time
                // label otherwise, since the sender label is hidden in that mode.
                if(isMailEnabled())
                {
                    // 差出人用のマーク
                    senderName.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int)getScaledSize(25)), null, null, null);
                    senderName.setCompoundDrawablePadding(getScaledPadding());
                    senderName.setGravity(Gravity.CENTER_VERTICAL);
                }
                else
                {
                    // 受信日付用のマーク
                    receiveTime.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int)getScaledSize(25)), null, null, null);
                    receiveTime.setCompoundDrawablePadding(getScaledPadding());
                    receiveTime.setGravity(Gravity.CENTER_VERTICAL);
                }
                

                // 「開閉画像」と「背景」で画面幅を分け合うようにサイズを調整する。
                {
                    // The outer activity's context is used here for the screen width, while
                    // density was computed from the adapter's own context.
                    int width = SgpUtility.getDisplayWidth(MailBoxActivity.this.context);

                    int imageWidth = open.getDrawable().getIntrinsicWidth();
                    int imageHeight = open.getDrawable().getIntrinsicHeight();
                    int baseWidth = base.getDrawable().getIntrinsicWidth();

                    // 画面幅から余白15を除いた幅を、画像の幅の比率で分ける。
                    int setWidth = (int) ((1.0f * width - 15.0f) / (imageWidth + baseWidth) * imageWidth);
                    int setHeight = (int) ((setWidth * 1.0f / imageWidth) * imageHeight);

                    LinearLayout.LayoutParams paramsE = new LinearLayout.LayoutParams(setWidth, setHeight);

                    paramsE.setMargins(5, 5, 2, 5);

                    open.setLayoutParams(paramsE);

                    // 背景
                    LinearLayout.LayoutParams paramsE_None = new LinearLayout.LayoutParams(width - 15 - setWidth, setHeight);
                    paramsE_None.setMargins(3, 5, 0, 5);

                    base.setLayoutParams(paramsE_None);
                }

                // スケーリング
                {
                    // The label block is padded by 25 on the left and 75 on the right in
                    // 630-baseline units, for example 42 and 128 px at density 1.714.
                    layoutLabel.setPadding((int) (25 * density), (int) (0 * density), (int) (75 * density),
                            (int) (0 * density));

                    // 差出人
                    {
                        int senderWidth = (int) (175 * density);
                        int senderHeight = (int) (55 * density);
                        LinearLayout.LayoutParams senderParams = new LinearLayout.LayoutParams(senderWidth, senderHeight);
                        senderParams.setMargins(0, 0, 0, 0);
                        senderParams.gravity = (Gravity.CENTER_VERTICAL);
                        senderName.setLayoutParams(senderParams);
                        senderName.setGravity(Gravity.CENTER_VERTICAL);
                    }

                    // 受信時間
                    {
                        int receiveWidth = (int) (175 * density);
                        if (!isMailEnabled()) {
                            // When mail is disabled the sender column is hidden in every bind. The
                            // receive time then takes twice the width, 350 instead of 175 baseline
                            // units.
                            receiveWidth = (int) (350 * density);
                        }

                        int receiveHeight = (int) (55 * density);
                        LinearLayout.LayoutParams receiveParams = new LinearLayout.LayoutParams(receiveWidth,
                                receiveHeight);
                        receiveParams.setMargins(0, 0, 0, 0);
                        receiveParams.gravity = (Gravity.CENTER_VERTICAL);
                        receiveTime.setLayoutParams(receiveParams);
                        receiveTime.setGravity(Gravity.CENTER_VERTICAL);
                    }

                    // テキスト
                    {
                        int textWidth = (int) (405 * density);
                        int textHeight = (int) (55 * density);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textWidth,
                                textHeight);
                        textParams.setMargins(0, 0, 0, 0);
                        textParams.gravity = (Gravity.CENTER_VERTICAL);
                        mailSubject.setLayoutParams(textParams);
                        mailSubject.setGravity(Gravity.CENTER_VERTICAL);
                    }
                }
            } else {
                open = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_mailOpenClose", "id"));
                base = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_mailBase", "id"));
                senderName = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_senderName", "id"));
                receiveTime = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_receiveTime", "id"));
                mailSubject = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_mailSubject", "id"));
            }

            MailItem mail = mails.get(position);

            senderName.setText(mail.getSenderName());
            receiveTime.setText(mail.getReceiveTime());
            mailSubject.setText(mail.getTitle());

            // Text size is reapplied on every bind, so recycled rows always match the current
            // scaled size.
            senderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));
            receiveTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));
            mailSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(25));

            // テキストの色を指定カラーにします。
            int textColor = getColor("mail_color");
            
            senderName.setTextColor(textColor);
            receiveTime.setTextColor(textColor);
            mailSubject.setTextColor(textColor);

            // Sender visibility is set on every bind rather than only at inflation, so it follows
            // isMailEnabled() each time a row is shown.
            if(!isMailEnabled())
            {
                senderName.setVisibility(View.GONE);
            }
            else
            {
                senderName.setVisibility(View.VISIBLE);
            }

            // 開封状態に応じてメールの画像を変更します。
            if (1 == mail.getReadState()) {
                open.setImageDrawable(resourceHelper.getDrawable("x04_15_e_open"));
            } else if (mail.getReadState() == 0) {
                open.setImageDrawable(resourceHelper.getDrawable("x04_15_e_close"));
            }
            return convertView;
        }
    }
}

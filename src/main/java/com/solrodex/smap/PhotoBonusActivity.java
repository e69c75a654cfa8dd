/*
 * Shows bonus photos from LoadDataManager's root invitation data, filtered by a spinner that
 * offers all and inviter categories, plus invitee when any invitee entries exist.
 * createBonusAdapter reads the spinner's current label and builds two parallel lists: the photo
 * entries, and the category label of each, with inviter entries first and invitee entries after.
 * The inner adapter uses those labels to show a category title row at each change of label. It
 * draws locked photos as a key image and others from a stored thumbnail when one loads. onResume
 * swaps in a freshly built adapter while keeping the scroll position, but only once the list
 * already has a row on screen.
 */
package com.solrodex.smap;

import android.content.Context;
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
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.ui.ScenarioSpinnerAdapter;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoBonusActivity extends BaseActivity {

        /**
         * Each margin array holds four values that are passed with a view to
         * setViewLayoutWithMargins or setViewMargins. The arrays are shared by every row the
         * adapter builds.
         */
        private final int[] spinnerMargins      = {
                6,10,6,6      
        };
        private final int[] categoryMarkMargins = {
                6,4,3,6      
        };
        private final int[] categoryTitleMargins = {
                0,6,6,0 
        };
        private final int[] lineMargins         = {
                6,0,6,6      
        };
        private final int[] photoMargins        = {
                6,0,5,6      
        };
        private final int[] unreadMargins       = {
                0,3,3,0      
        };
        private final int[] textBaseMargins     = {
                0,0,6,6      
        };
        private final int[] episodeTextMargins  = {
                12,0,12,12   
        };
        private final int[] photoTitleMargins   = {
                12,0,12,0    
        };

        ListView            bonusListView;
        Spinner             categorySpinner;
        /**
         * The three labels are read from resources in onCreate. They serve both as spinner entries
         * and as the category names compared against the spinner selection, so they must be loaded
         * before either adapter is built.
         */
        String              allLabel;
        String              inviterLabel;
        String              inviteeLabel;
        /**
         * A row whose category label equals this value never shows a category title row.
         */
        String              ownerName;

        /** Builds the category spinner adapter; the invitee entry only appears when there are invitee photos. */
        private ArrayAdapter<String> createCategoryAdapter() {
            ArrayList<String> categoryLabels = new ArrayList<String>();
            categoryLabels.add(allLabel);
            categoryLabels.add(inviterLabel);

            Invitation invitationRoot = LoadDataManager.getInstance().getRootData();
            // When getRootData() returns null, only the all and inviter entries are offered.
            if (invitationRoot != null && invitationRoot.getSubInviteInfos().size() > 0) {
                categoryLabels.add(inviteeLabel);
            }
            
            return new ScenarioSpinnerAdapter(this, resourceHelper.getLayoutId("custam_spinner_item"), getViewId("tv_text1"), categoryLabels);
        }

        /** Builds the list adapter for the category selected in the spinner. */
        final PhotoBonusAdapter createBonusAdapter() {
            // Root data is re-read on every call, so each rebuilt adapter reflects the current
            // contents of LoadDataManager.
            Invitation invitationRoot = LoadDataManager.getInstance().getRootData();
            ArrayList<InviteInfo> invitationList = new ArrayList<InviteInfo>();
            ArrayList<String> chapterNameList = new ArrayList<String>();

            // The selection is compared by string equality with the three labels, so the spinner
            // entries must be exactly those strings. If it matches none of them, both lists stay
            // empty.
            String selectedPhotoCategory = (String) categorySpinner.getSelectedItem();

            // With no root data the list is empty.
            if (invitationRoot == null) {
                return new PhotoBonusAdapter(this, invitationList, chapterNameList);
            }

            List<InviteInfo> inviterInfoList = invitationRoot.getInviteInfos();
            // Each inviter entry is appended with the inviter label when all or inviter is
            // selected. The label list grows in step, so index i in both lists describes the same
            // row.
            for (int i = 0; i < inviterInfoList.size(); i++) {
                InviteInfo inviterInfo = inviterInfoList.get(i);

                if (selectedPhotoCategory.equals(allLabel)
                        || selectedPhotoCategory.equals(inviterLabel)) {
                    invitationList.add(inviterInfo);
                    
                    chapterNameList.add(inviterLabel);
                }
            }

            List<InviteInfo> inviteeInfoList = invitationRoot.getSubInviteInfos();
            // Invitee entries come after all inviter entries. For example, with two inviters, one
            // invitee and all selected, the lists become three photos labelled inviter, inviter,
            // invitee, so title rows appear at positions 0 and 2 unless ownerName equals one of
            // those labels.
            for (int i = 0; i < inviteeInfoList.size(); i++) {
                InviteInfo inviteeInfo = inviteeInfoList.get(i);

                if (selectedPhotoCategory.equals(allLabel)
                        || selectedPhotoCategory.equals(inviteeLabel)) {
                    invitationList.add(inviteeInfo);
                    
                    chapterNameList.add(inviteeLabel);
                }
            }
            return new PhotoBonusAdapter(this, invitationList, chapterNameList);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Labels are loaded first because createCategoryAdapter, called below, adds them to
            // the spinner.
            this.allLabel = resourceHelper.getResourceString("text_label_photo_bonus_all_photo");
            this.inviterLabel = resourceHelper.getResourceString("text_label_photo_bonus_inviter");
            this.inviteeLabel = resourceHelper.getResourceString("text_label_photo_bonus_invitee");
            
            setContentView(resourceHelper.getLayoutId("photo_bonus_activity_layout"));

            // header
            setupScreenWithDummy("page_title_photo_bonus", null);
            
            setNavigationButtons();

            categorySpinner = (Spinner) findViewById(getViewId("spn_categorySelect"));
            categorySpinner.setAdapter(createCategoryAdapter());
            categorySpinner.setBackgroundDrawable(resourceHelper.getDrawable("x02_07_allphoto"));
            categorySpinner.setOnItemSelectedListener(new PhotoBonusSpinnerListener(this));
            setViewLayoutWithMargins(categorySpinner, 308, 18, spinnerMargins);

            bonusListView = (ListView) findViewById(getViewId("lv_bonusInviter"));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Without a first child the list has no rows on screen, so nothing is rebuilt here.
            if (bonusListView.getChildAt(0) != null) {
                // Saves the first visible position and its child's pixel offset, rebuilds the
                // adapter from current data and restores both. For example, position 5 with a top
                // of -40 puts row 5 back 40 pixels above the list's top edge.
                int topIndex = bonusListView.getFirstVisiblePosition();
                int top = bonusListView.getChildAt(0).getTop();
                bonusListView.setAdapter(createBonusAdapter());
                bonusListView.setSelectionFromTop(topIndex, top);
            }
        }

        /** Lists the bonus photos, with a category title row where the category changes.
          */
        class PhotoBonusAdapter extends BaseAdapter {
            final PhotoBonusActivity     activity = PhotoBonusActivity.this;
            private Context              context;
            ArrayList<InviteInfo>        photos;
            ArrayList<String>            chapterNames;
            private View.OnClickListener clickListener;

            /**
             * Creates the adapter.
             * 
             * @param context
             *            context
             * @param photos
             *            item resources
             * @param chapterNames
             *            category label of each item
             */
            public PhotoBonusAdapter(Context context, ArrayList<InviteInfo> photos,
                    ArrayList<String> chapterNames) {
                this.context = context;
                this.photos = photos;
                this.chapterNames = chapterNames;
                // Each adapter gets one click listener, built with the adapter and shared by every
                // row.
                clickListener = new PhotoBonusItemClickListener(this);
            }

            @Override
            public int getCount() {
                return photos.size();
            }

            /**
             * getItem always returns null and getItemId always returns 0. A row's position is kept
             * instead as the tag of the row view and of its photo view.
             */
            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            /**
             * Sizes and margins are applied only when getView inflates a new row, so recycled rows
             * keep them and this work is not repeated.
             */
            private void bindViews(View view) {
                RelativeLayout rlPhoto = (RelativeLayout) view.findViewById(getViewId("rl_photo"));
                RelativeLayout rlTextBase = (RelativeLayout) view.findViewById(getViewId("rl_textBase"));
                ImageView chapterMark = (ImageView) view.findViewById(getViewId("iv_categoryMark"));
                ImageView line = (ImageView) view.findViewById(getViewId("iv_line"));
                ImageView photo = (ImageView) view.findViewById(getViewId("iv_photo"));
                ImageView textBase = (ImageView) view.findViewById(getViewId("iv_textBase"));
                TextView chapterText = (TextView) view.findViewById(getViewId("tv_categoryTitle"));
                TextView chapterTitle = (TextView) view.findViewById(getViewId("tv_episodeName"));
                TextView photoTitle = (TextView) view.findViewById(getViewId("tv_photoTitle"));
                UnreadImageView unRead   = (UnreadImageView) view.findViewById(getViewId("uiv_photoUnread"));
                
                setViewLayoutWithMargins(chapterMark, 14, 14, categoryMarkMargins);
                setViewMargins(chapterText, categoryTitleMargins);
                chapterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextHeight(10));
                chapterText.setGravity(Gravity.TOP);
                // The top padding is the negative of the paint's descent, which pulls the
                // top-aligned text up by that many pixels.
                chapterText.setPadding(0, (int)-chapterText.getPaint().descent(), 0, 0);//adjust alignment
                
                // line
                setViewLayoutWithMargins(line, 308, 1, lineMargins);
                // image
                setViewLayoutWithMargins(rlPhoto, 103, 154, photoMargins);
                setViewLayoutWithMargins(photo, 103, 154, new int[] {
                        0, 0, 0, 0
                });
                
                // unread
                setViewLayoutWithMargins(unRead, 14, 14, unreadMargins);
                
                // textBase
                setViewLayoutWithMargins(rlTextBase, 200, 154, textBaseMargins);
                setViewLayoutWithMargins(textBase, 200, 154, new int[] {
                        0, 0, 0, 0
                });
                setViewMargins(chapterTitle, episodeTextMargins);
                chapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextHeight(10));
                setViewMargins(photoTitle, photoTitleMargins);
                photoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextHeight(9));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	View view;
                if (null == convertView) {
                    view = LayoutInflater.from(context).inflate(
                            resourceHelper.getLayoutId("photo_bonus_listview_layout"),
                            null);
                    bindViews(view);
                } else {
                	view = convertView;
                }
                // The tag and listener are reset on every call because a recycled view may have
                // belonged to another position.
                view.setTag(position);
                view.setOnClickListener(clickListener);
                
                InviteInfo photoData = photos.get(position);
                ImageView chapterMark;
                TextView chapterText;
                LinearLayout chapterLayout = (LinearLayout) view.findViewById(getViewId("layout_title"));

                // the category title is shown only on the first item of each category
                if (chapterNames.get(position).equals(ownerName)) {
                    chapterLayout.setVisibility(View.GONE);
                }
                else if (position == 0 || !chapterNames.get(position).equals(chapterNames.get(position - 1))) {
                    chapterLayout.setVisibility(View.VISIBLE);
                    chapterMark = (ImageView) view.findViewById(resourceHelper.getIdentifier("iv_categoryMark", "id"));
                    chapterMark.setImageDrawable(resourceHelper.getDrawable("x00_00_category_mark"));
                    chapterText = (TextView) view.findViewById(resourceHelper.getIdentifier("tv_categoryTitle", "id"));
                    chapterText.setText(chapterNames.get(position));
                    chapterText.setTextColor(getColor("site_color"));
                } else {
                    chapterLayout.setVisibility(View.GONE);
                }
                
                ImageView photo = (ImageView) view.findViewById(getViewId("iv_photo"));
                ImageView textBase = (ImageView) view.findViewById(getViewId("iv_textBase"));
                textBase.setImageDrawable(resourceHelper.getDrawable("x02_07_textbase_content"));
                TextView chapterTitle = (TextView) view.findViewById(getViewId("tv_episodeName"));
                TextView photoTitle = (TextView) view.findViewById(getViewId("tv_photoTitle"));
                photo.setTag(position);

                // The key image is set first so a recycled row never keeps an earlier thumbnail
                // when the key name is null or the bitmap fails to load.
                photo.setImageResource(getDrawableId("x00_photo_key")); 

                // locked photos keep the key image, others load their thumbnail
                if (photoData.isLocked()) {
                    photo.setImageResource(getDrawableId("x00_photo_key"));
                } else {
                    // Thumbnails are looked up by the name thumbnail_ followed by the key name, in
                    // the content folder under the app's files directory.
                    String url = photoData.getKeyName();
                    if (null == url) {
                    } else {
                        Bitmap bmp = ImageLoader.loadBitmap(
                                "thumbnail_"
                                        + url,
                                getFilesDir().getAbsolutePath()
                                        + "/content/");
                        if (null == bmp) {
                        } else {
                            photo.setImageBitmap(null);
                            photo.setImageBitmap(bmp);
                        }
                    }
                }

                UnreadImageView unRead   = (UnreadImageView) view.findViewById(getViewId("uiv_photoUnread"));
                unRead.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
                // Each row calls either startFade or reset, so a recycled row's indicator is
                // always set for the current item. Locked photos never fade, even when unread.
                if(!photoData.isLocked() && photoData.isUnread())
                {
                    unRead.startFade();
                }
                else{
                    unRead.reset();
                }
                // Text colors and the line image are set on every call, like the text itself, so
                // recycled rows get them too.
                chapterTitle.setText(photoData.getEpisodeName());
                chapterTitle.setTextColor(getColor("photo_chapter_title_color"));
                photoTitle.setText(photoData.getStillTitle());
                photoTitle.setTextColor(getColor("photo_title_color"));
                ImageView line = (ImageView) view.findViewById(getViewId("iv_line"));
                line.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));

				return view;
            }
        }
    }

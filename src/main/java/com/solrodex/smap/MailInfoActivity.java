/*
 * Lists the characters from LoadDataManager's categories so a mailbox can be picked. Each row
 * loads the character's mailbox image from the app's files/content directory, scales it to the
 * screen width and sets an unread indicator. The indicator fades when DatabaseManager reports mail
 * the current user can acquire for that character. Characters with a blank mailbox key name get
 * both views hidden. Clicks go to MailInfoItemClickListener, which receives this activity.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p>メールのキャラクター一覧を表示するアクティビティ</p>
 */
public class MailInfoActivity extends BaseActivity {

	/** キャラクター一覧 */
	private ListView characterList;
	private ArrayAdapter<CharacterItem> characterAdapter;

	/** LayoutInflater */
	private LayoutInflater inflater;

	/**
	 * アクティビティ生成
	 * @param savedInstanceState 保存されたインスタンス状態
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("mail_info_activity_layout"));
        setupScreenWithDummy("page_title_mail_info", null);
        setNavigationButtons();
        
        // The adapter's getView uses this outer inflater, so rows can only be built while it is
        // set. onDestroy nulls it.
        inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        characterList = (ListView)findViewById(resourceHelper.getIdentifier("lv_characterList", "id"));
        
    	// The adapter keeps the list returned by getCategories() and reads it on every getCount
    	// and getView.
    	characterAdapter = new CharacterAdapter(this,
    			LoadDataManager.getInstance().getCategories());
    	
    	characterList.setAdapter(characterAdapter);
    	characterList.setScrollingCacheEnabled(false);

    	characterList.setOnItemClickListener(createItemClickListener());
	}

	/**
	 * キャラクター一覧のクリックリスナーを生成します。
	 * @return アイテムクリックリスナー
	 */
    private OnItemClickListener createItemClickListener() {
		return new MailInfoItemClickListener(this);
	}

	/**
	 * アクティビティが終了するときに呼び出されます。
	 */
    @Override
    protected void onDestroy() {
        characterList = null;
        characterAdapter = null;
        inflater = null;
        super.onDestroy();
    }
    
    /**
     * The same list is passed to the ArrayAdapter superclass and kept here. getCount and getItem
     * read the kept list.
     */
    private class CharacterAdapter extends ArrayAdapter {
        private final List<CharacterItem> characters;
        
        private final Context context;
        private final String contentDir;
        
        /**
         * @param context コンテキスト
         * @param characters キャラクター一覧
         */
		public CharacterAdapter(Context context,
				List<CharacterItem> characters) {
			super(context, 0, characters);
			this.characters = characters;
			this.context = context;
            // contentDir is the app's private files directory with "/content/" appended, the
            // folder the row images are loaded from.
            this.contentDir = context.getFilesDir().getAbsolutePath()+"/content/";
		}

		/**
         * @param index 位置
         * @return キャラクター
         */
        public CharacterItem getCharacter(int index) {
            return characters.get(index);
        }
        @Override
        public int getCount() {
            return characters.size();
        }
        @Override
        public Object getItem(int index) {
            return getCharacter(index);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(resourceHelper.getLayoutId("mail_info_listview_layout"), null);
            }
            
            final ImageView iv = (ImageView)convertView.findViewById(resourceHelper.getIdentifier("iv_character", "id"));
            final UnreadImageView unreadImageView = (UnreadImageView)convertView.findViewById(resourceHelper.getIdentifier("uiv_unread", "id"));

            final CharacterItem character = characters.get(position);
            // isNotBlank treats null, empty and whitespace-only key names alike, and all of them
            // take the hidden branch.
            if (StringUtils.isNotBlank(character.getMailBoxKeyName())) {
                
                // Loads the bitmap each time a row is shown, with no caching here. A null result
                // hides the image, so none from a recycled row stays in place.
                final Bitmap image = com.solrodex.smap.debug.ImageLoader.loadBitmap(
                        character.getMailBoxKeyName(), contentDir);
                if (image != null) {
                    iv.setImageBitmap(null);
                    iv.setImageBitmap(image);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                // 画像を画面幅に合わせます。
                setImageLayout(iv, iv.getDrawable(), SgpUtility.getDisplayWidth(this.context));
                
                unreadImageView.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
                // The database is queried on every bind, so scrolling back to a row reflects the
                // current mail state.
                if (DatabaseManager.getInstance().hasAcquirableMail(
                        AppSession.getUserId(), character.getId())) {
                    unreadImageView.startFade();
                } else {
                    unreadImageView.reset();
                }
            } else {
                // 画像が設定されていないキャラクターは非表示にします。
                iv.setVisibility(View.GONE);
                unreadImageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}

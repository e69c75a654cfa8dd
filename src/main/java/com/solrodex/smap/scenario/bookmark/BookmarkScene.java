/*
 * Shows a three-slot bookmark picker over a dimmed screen and, when a slot is tapped, copies the
 * current scenario state from AppPreferences into one JSONObject. It stores that object in the
 * shared bookmark array kept by PrologueSettings and uploads the whole array through
 * BookmarkRegistApi. init builds the four buttons, starts a BookmarkApi fetch answered through a
 * ResponseHandler, and sizes the font. draw stores the renderer, paint and offset in fields that
 * drawSlots and drawSlotInfo then read. update polls the button group each frame: ids 1–3 save to
 * that slot and id 4 starts the drop transition out.
 */
package com.solrodex.smap.scenario.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.api.BookmarkApi;
import com.solrodex.smap.api.BookmarkApi.BookmarkCallback;
import com.solrodex.smap.api.BookmarkRegistApi;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.core.ScrollController;
import com.solrodex.smap.scenario.button.ImageButton;
import com.solrodex.smap.scenario.core.transition.DropTransition;
import com.solrodex.smap.scenario.core.transition.SlideTransition;
import com.solrodex.smap.scenario.core.view.ButtonGroup;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.PrologueSettings;
import com.solrodex.smap.scenario.core.view.Scene;
import com.solrodex.smap.scenario.core.view.SceneManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマークを設定するクラス
 *
 */
public class BookmarkScene extends Scene {
	private float fontSize;
	private float lineHeight;

	private ButtonGroup buttons;
	private ScrollController background;

	/**
	 * These four fields are written by draw on every frame and read only by drawSlots, so they
	 * hold null or 0 until the first draw.
	 */
	private CanvasRenderer graphics = null;;
	private int offsetX = 0;
	private int offsetY = 0;
	private Paint paint = null;

	BookmarkScene self = null;
	/**
	 * Working bookmark array, where index 0..2 is slot 1..3; it is reloaded from PrologueSettings
	 * in init and drawSlots and changed in place by saveSlot.
	 */
	JSONArray bookmarkData = null;
	JSONArray backupData = null;

	private ImageButton slot1Button = null;
	private ImageButton slot2Button = null;
	private ImageButton slot3Button = null;
	private ImageButton cancelButton = null;
	
	private SceneManager host = null;
	
	/**
	 * レスポンスを受け取るハンドラ
	 */
	BookmarkCallback listener = new ResponseHandler(this);

	/**
	 * init runs before host is assigned, so nothing reached from init may use host; saveSlot,
	 * which needs it, runs only later from update.
	 */
	public BookmarkScene(SceneManager host) {
		init();
		this.host = host;
	}

	/**
	 * 指定したサイズのフォントの高さを測定する
	 * 
	 * @param fontSize
	 *            フォントサイズ
	 * @return テキストの高さ
	 */
	private float measureTextHeight(float fontSize) {
		Paint p = new Paint();
		p.setTextSize(fontSize);

		// FontMetrics.top is negative, above the baseline, so bottom minus top is the full
		// positive line extent including the font's padding.
		return p.getFontMetrics().bottom - p.getFontMetrics().top;
	}

	/**
	 * ブックマークの情報を表示する
	 * 
	 * @param data
	 *            ブックマークデータを含む情報
	 * @param slotNumber
	 *            スロット番号
	 * @param graphics
	 *            グラフィックインターフェース
	 * @param x
	 *            表示X座標
	 * @param y
	 *            表示Y座標
	 * @param paint
	 *            描画ペイント
	 * @throws JSONException
	 *             例外
	 */
	private void drawSlotInfo(JSONObject data, String slotNumber,
			CanvasRenderer graphics, int x, int y, Paint paint,
			ImageButton currentButton) throws JSONException {
		String slotLabel = "BookMark " + slotNumber;
		String chara = "";
		String text = "";
		Context context = AppPreferences.getInstance().getContext();

		String chapterText = "";
		
		// If any key lookup throws, data is set to null so the slot falls through to "No
		// Bookmark", even when chara was already read.
		if (data != null) {

			try {

				chara = data.getString("NOW_ADV_CHARACTER");

				if(BaseActivity.isMcwType(context)){
					// In the isMcwType case every occurrence of the character name followed by a
					// space is removed from the text, so the name is not shown twice.
					text = data.getString(PrefKeys.KEY_ADV_TEXT).replace(chara+" ","");
				}
				else{
					text = data.getString(PrefKeys.KEY_ADV_TEXT);
				}

				// A chapter number of "0" means no chapter line, and any other value is formatted
				// with the text_format_bookmark_chapter resource.
				if(!data.getString(PrefKeys.KEY_CHAPTER_NO).equals("0")){
					String textFormatBookmarkChapter = SgpConfig.getInstance(context).getResourceString("text_format_bookmark_chapter");
					chapterText = String.format(textFormatBookmarkChapter, data.getString(PrefKeys.KEY_CHAPTER_NO));
					
				}

			} catch (JSONException e) {

				data = null;
			}

		}

		// The space left in the button after four text lines is split into nine gaps, for example
		// with a height of 300 and a lineHeight of 30 this gives (300-120)/9 = 20, so the label
		// baseline is 50 below the button top.
		float offset = (1f * currentButton.getBounds().height() - 4 * lineHeight) / 9;
		
		// Every line is centred on the scene width plus x, not on the button, so the buttons must
		// stay horizontally centred for the text to line up.
		graphics.drawCenteredText(slotLabel, x + PrefKeys.width / 2, y
				+ (int) (currentButton.getBounds().top + offset + lineHeight),
				paint, 0, fontSize );

		if (data == null) {
			graphics.drawCenteredText("No Bookmark", x + PrefKeys.width / 2, y
					+ (int) (currentButton.getBounds().top + 1 * offset + 3 * lineHeight),
					paint, 0, fontSize);
		} else {
			
			if("".equals(chapterText)){
				if(!BaseActivity.isPrologueCharaDisplay(AppPreferences.getInstance().getContext())){
					graphics.drawCenteredText(text, x + PrefKeys.width / 2, y
							+ (int) (currentButton.getBounds().top + 1 * offset + 3 * lineHeight),
							paint, 0, fontSize);
				}
				else{
					graphics.drawCenteredText(chara, x + PrefKeys.width / 2, y
							+ (int) (currentButton.getBounds().top + 4 * offset + 2 * lineHeight),
							paint, 0, fontSize);

					graphics.drawCenteredText(text, x + PrefKeys.width / 2, y
							+ (int) (currentButton.getBounds().top + 6 * offset + 3 * lineHeight),
							paint, 0, fontSize);
				}
			}
			else{
				
				graphics.drawCenteredText(chara, x + PrefKeys.width / 2, y
						+ (int) (currentButton.getBounds().top + 1 * offset + 2 * lineHeight),
						paint, 0, fontSize);

				graphics.drawCenteredText(text, x + PrefKeys.width / 2, y
						+ (int) (currentButton.getBounds().top + 1 * offset + 3 * lineHeight),
						paint, 0, fontSize );

				graphics.drawCenteredText(chapterText, x + PrefKeys.width / 2, y
						+ (int) (currentButton.getBounds().top + 1 * offset + 4 * lineHeight),
						paint, 0, fontSize);
			}
			
		}


	}

	/**
	 * Returns true when every element is JSON null, and also for an empty array; the loop stops at
	 * the first non-null element.
	 */
	boolean isAllNull(JSONArray array) {
		boolean ret = true;
		for (int i = 0; i < array.length(); i++) {
			if (!array.isNull(i)) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * スロットの描画を行う
	 * @throws JSONException 例外
	 */
	private void drawSlots() throws JSONException {
		// The array is re-read on every draw, so changes from saveSlot or restoreBackup show on
		// the next frame.
		bookmarkData = PrologueSettings.getInstance().getBookmarkArray();

		// JSONArray.isNull is also true for an index past the end, so a short array shows "No
		// Bookmark" for the missing slots; getJSONObject throws if an element is not an object.
		JSONObject slotData1 = bookmarkData != null
				&& !bookmarkData.isNull(0) ? bookmarkData
				.getJSONObject(0) : null;

		drawSlotInfo(slotData1, "1", graphics, offsetX, offsetY,
				paint, slot1Button);

		JSONObject slotData2 = bookmarkData != null
				&& !bookmarkData.isNull(1) ? bookmarkData
				.getJSONObject(1) : null;

		drawSlotInfo(slotData2, "2", graphics, offsetX, offsetY,
				paint, slot2Button);

		JSONObject slotData3 = bookmarkData != null
				&& !bookmarkData.isNull(2) ? bookmarkData
				.getJSONObject(2) : null;

		drawSlotInfo(slotData3, "3", graphics, offsetX, offsetY,
				paint, slot3Button);
	}

	/**
	 * 初期化
	 */
	public void init() {
		bookmarkData = PrologueSettings.getInstance().getBookmarkArray();
		self = this;
		float height = PrefKeys.height;
		
		// The buttons are created once, while initButtons reloads their images and bounds on every
		// call to init.
		if (buttons == null) {
			buttons = new ButtonGroup();

			buttons.addItem(1, new ImageButton());
			buttons.addItem(2, new ImageButton());
			buttons.addItem(3, new ImageButton());
			buttons.addItem(4, new ImageButton());
		}
		initButtons();
		
		background = new ScrollController();
		// Because height equals PrefKeys.height, both limits and the reset point are zero, so the
		// background cannot scroll.
		background.setLimits(0,(int) (height - PrefKeys.height));
		background.setBounds(new Rect(0,72, PrefKeys.width,  PrefKeys.height - 108));
		background.reset(new PointF(0,height - PrefKeys.height));
			
		//　ブックマークを取得する。
		new BookmarkApi(AppPreferences.getInstance().getContext()).fetchBookmarks(this.listener);

		// The font size is the display width divided by 25, for example 750 gives 30, and
		// lineHeight is measured from it for the slot layout.
		fontSize = SgpUtility.getDisplayWidth(AppPreferences.getInstance().getContext())/25;
		lineHeight = measureTextHeight(fontSize);

	}

	@Override
	public void draw(CanvasRenderer renderer, PointF offsetRef) {
		int x = (int) offsetRef.x;
		int y = (int) offsetRef.y;
		Rect rect = new Rect(x, y, x + PrefKeys.width, y + PrefKeys.height);

		
		// A black fill at three-quarter alpha dims the whole scene area behind the prompt and
		// buttons.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(ALPHA_THREE_QUARTER);
		paint.setTypeface(Typeface.SERIF);
		renderer.fillRect(rect, paint);
		
		renderer.drawCenteredText("Save to which of the following bookmarks?",
				x + PrefKeys.width / 2,
				y +50,
				null, 0,
				fontSize);

		if (buttons != null) {
			buttons.draw(renderer, offsetRef);
		}

		// Slot text uses the bookmark colour from AppPreferences; the paint, renderer and offset
		// are kept in fields because drawSlots takes no arguments.
		paint = new Paint();
		paint.setColor(AppPreferences.getInstance().getBookmarkColor());
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.SERIF);
		this.graphics = renderer;
		this.paint = paint;
		this.offsetX = x;
		this.offsetY = y;
	
		try {
			// A JSONException from a non-object slot is only printed, which leaves that slot and
			// the ones after it undrawn for this frame.
			drawSlots();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * ブックマークを保存する
	 * 
	 * @param newBookmarkData データ
	 */
	public void saveBookmarks(JSONArray newBookmarkData) {
		// The same timestamp string is sent with the upload and stored as the bookmark date; the
		// bookmarkData field is left unchanged.
		long timestamp = System.currentTimeMillis();
		new BookmarkRegistApi(AppPreferences.getInstance().getContext())
				.registerBookmarks(null, newBookmarkData, "" + timestamp);
		PrologueSettings.getInstance().setBookmarkArray(newBookmarkData);
		PrologueSettings.getInstance().setBookmarkDate("" + timestamp);
	}

	@Override
	public boolean update(CanvasRenderer renderer) {
		if(background != null){
			background.update(renderer, null);
		}
		if(buttons != null){
			buttons.update(renderer);
		}

		// buttons is used here without the null check above, so update must not run after release,
		// which sets buttons to null.
		if(buttons.getSelectedId()==1){
			saveSlot(1);
		}
		else if(buttons.getSelectedId()==2){
			saveSlot(2);
		}
		else if(buttons.getSelectedId()==3){
			saveSlot(3);
		}
		
		if(buttons.getSelectedId()==4){
			pushNextScene();
		}

		return false;
	}


	/**
	 * 設定に合わせてボタンを更新する。
	 */
	protected void initButtons() {
		// With the image fitted to the display width minus 70, the left edge at 35 leaves an equal
		// 35 margin on the right when the bitmap fills that width.
		PrologueImageLoader loader = PrologueImageLoader.getInstance();
		// Slot images are fitted to getDisplayWidth() minus 70 in width.
		Bitmap btnBase = loader.loadFittedBitmap("commons/x00_01_btn_bookmark.png",AppPreferences.getInstance().getDisplayWidth()-70, AppPreferences.getInstance().getDisplayHeight());
		Bitmap btnBaseCancel = loader.loadFittedBitmap("commons/x00_01_btn_cancel.png",AppPreferences.getInstance().getDisplayWidth()-70, AppPreferences.getInstance().getDisplayHeight());

		slot1Button = (ImageButton) buttons.findItem(1);
		slot1Button.setImage(ImageButton.STATE_NORMAL, btnBase);
		slot1Button.setImage(ImageButton.STATE_DOWN, btnBase);
		// The slots are stacked from y = 100 with a 35 gap, at top = 100 + i*(35+h); with h = 150
		// this gives 100, 285 and 470.
		slot1Button.setBounds(35, (35+btnBase.getHeight())*0 + 100, btnBase.getWidth(), btnBase.getHeight());

		slot2Button = (ImageButton) buttons.findItem(2);
		slot2Button.setImage(ImageButton.STATE_NORMAL, btnBase);
		slot2Button.setImage(ImageButton.STATE_DOWN, btnBase);
		slot2Button.setBounds(35, (35+btnBase.getHeight())*1 + 100, btnBase.getWidth(), btnBase.getHeight());

		slot3Button = (ImageButton) buttons.findItem(3);
		slot3Button.setImage(ImageButton.STATE_NORMAL, btnBase);
		slot3Button.setImage(ImageButton.STATE_DOWN, btnBase);
		slot3Button.setBounds(35, (35+btnBase.getHeight())*2 + 100, btnBase.getWidth(), btnBase.getHeight());
		
		cancelButton = (ImageButton) buttons.findItem(4);
		cancelButton.setImage(ImageButton.STATE_NORMAL, btnBaseCancel);
		cancelButton.setImage(ImageButton.STATE_DOWN, btnBaseCancel);
		// The cancel button uses a 70 gap and the slot image height, so with h = 150 its top is
		// 100 + 3*220 = 760 rather than 655.
		cancelButton.setBounds(35, (70+btnBase.getHeight())*3 + 100, btnBaseCancel.getWidth(), btnBaseCancel.getHeight());
	}

	/**
	 * 指定したスロットに保存する
	 * @param slot スロット番号
	 */
	@SuppressWarnings("deprecation")
	public void saveSlot(int slot) {

		// Builds one snapshot object from string preferences, per-layer keys, optional sound keys
		// and two nested JSON objects, puts it at index slot-1, then stores and uploads the whole
		// array.
		AppPreferences prefs = AppPreferences.getInstance();
		String[] key;
		JSONObject saveObject = new JSONObject();
		

		try {
			// 表示用の情報を取得(キャラクター,テキスト)

			key = new String[] { "NOW_ADV_CHARACTER",
					PrefKeys.KEY_ADV_TEXT ,
					PrefKeys.KEY_CHAPTER_NO};

			for (int i = 0; i < key.length; i++) {
				try {
					// A failed put skips only that key; a null value leaves the key out, because
					// JSONObject.put removes a key given null.
					saveObject.put(key[i],AppPreferences.getInstance().getDefaultString(key[i]));
				} catch (JSONException e) {
					// 処理なし
				}
			}

			// セーブデータの取得
			key = new String[] { PrefKeys.CURRENT_SCENARIO_ID,
					PrefKeys.KEY_SCENARIO_POSITION, PrefKeys.LINE_INDEX,
					PrefKeys.WINDOW_COLOR, PrefKeys.NAME_VISIBLE,
					PrefKeys.NAME_TEXT, PrefKeys.NAME_TYPE,
					PrefKeys.CHOICE_PENDING, PrefKeys.CHOICE_INDEX,
					PrefKeys.TEXT_LOG, PrefKeys.EPISODE_TITLE,
					PrefKeys.TEXT_SHOWN };

			for (int i = 0; i < key.length; i++) {

				try {
					saveObject.put(key[i], AppPreferences.getInstance().getDefaultString(key[i]));
				} catch (JSONException e) {
					// 処理なし
				}
			}

			// メール一覧データ保存 
			key = new String[] {
					"pref_key_mail_acquisition_screen",
					"pref_key_mail_auth_code",
					"pref_key_mail_id",
					"pref_key_mail_character_id",
					"pref_key_mail_scenairo_id",
					"pref_key_mail_adv_name",
					"pref_key_mail_title",
					"pref_key_mail_recive_time",
					"pref_key_mail_send_name"
					};

			for (int i = 0; i < key.length; i++) {
				try {
					saveObject.put(key[i], AppPreferences.getInstance().getDefaultString(key[i]));
				} catch (JSONException e) {
					// 処理なし
				}
			}

			// レイヤーを保存する
			String layerCountText = SgpConfig.getInstance(prefs.getContext()).getResourceString(
					"layer_count");
			// A non-numeric layer_count throws NumberFormatException, which is not caught here and
			// ends saveSlot before anything is stored.
			int layerCount = Integer.parseInt(layerCountText);

			// 各キーのリストを取得する
			List<String> imageKeys = PrefKeys.layerImageKeys(layerCount);
			List<String> flipXKeys = PrefKeys.flipXKeys(layerCount);
			List<String> xKeys = PrefKeys.xKeys(layerCount);
			List<String> yKeys = PrefKeys.yKeys(layerCount);

			// The other three key lists are indexed with the image list's index, so they must be
			// at least as long. A JSONException here jumps to the outer catch, and the array is
			// still stored and uploaded unchanged.
			for (int i = 0; i < imageKeys.size(); i++) {
				saveObject.put(imageKeys.get(i),AppPreferences.getInstance().getDefaultString(imageKeys.get(i)));
				saveObject.put(xKeys.get(i),AppPreferences.getInstance().getDefaultString(xKeys.get(i)));
				saveObject.put(yKeys.get(i),AppPreferences.getInstance().getDefaultString(yKeys.get(i)));
				saveObject.put(flipXKeys.get(i),AppPreferences.getInstance().getDefaultString(flipXKeys.get(i)));
			}

			if(BaseActivity.isSoundType(AppPreferences.getInstance().getContext())){
				// Indexes all five sound key arrays with the length of the first, so they must be
				// at least as long.
				for(int i=0;i<PrefKeys.CHANNEL_KEYS.length;i++){
					saveObject.put(PrefKeys.CHANNEL_KEYS[i],AppPreferences.getInstance().getDefaultString(PrefKeys.CHANNEL_KEYS[i]));
					saveObject.put(PrefKeys.SRC_KEYS[i],AppPreferences.getInstance().getDefaultString(PrefKeys.SRC_KEYS[i]));
					saveObject.put(PrefKeys.VOLUME_KEYS[i],AppPreferences.getInstance().getDefaultString(PrefKeys.VOLUME_KEYS[i]));
					saveObject.put(PrefKeys.LOOP_KEYS[i],AppPreferences.getInstance().getDefaultString(PrefKeys.LOOP_KEYS[i]));
					saveObject.put(PrefKeys.WAIT_KEYS[i],AppPreferences.getInstance().getDefaultString(PrefKeys.WAIT_KEYS[i]));
				}
			}
			
			try {
				// A stored string that is not valid JSON falls back to an empty object, so the key
				// is always present.
				JSONObject defaultValue = new JSONObject(AppPreferences.getInstance().getDefaultString("exp_params"));
				saveObject.put("exp_params", defaultValue);
			} catch (JSONException e) {
				saveObject.put("exp_params", new JSONObject());
			}
			
			// オートセーブ保存
			try {
				JSONObject defaultValue = new JSONObject(AppPreferences.getInstance().getDefaultString("pref_key_auto_save"));
				saveObject.put("pref_key_auto_save", defaultValue);
			} catch (JSONException e) {
				saveObject.put("pref_key_auto_save", new JSONObject());
			}

			if (bookmarkData == null) {
				bookmarkData = new JSONArray();
			}

			// An empty array gets all three entries, with only the chosen slot filled; for example
			// slot 2 gives [null, snapshot, null].
			if (bookmarkData == null || bookmarkData.length() == 0) {

			
				// 空の場合は、指定スロットに情報を登録し、残りはnullで埋める
				for (int i = 0; i < 3; i++) {
					if (i == slot - 1) {
						bookmarkData.put(i, saveObject);
					} else {
						bookmarkData.put(i, null);
					}
				}

			} else {

				if ((bookmarkData != null)) {
					// This overwrites the chosen index, and JSONArray.put pads a shorter array
					// with nulls up to that index.
					bookmarkData.put(slot - 1, saveObject);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		long timestamp = System.currentTimeMillis();
		// The current activity must be a StartActivity, or the cast throws before anything is
		// stored.
		PrologueSettings.getInstance().setBookmarkTermId(((StartActivity)StartActivity.getCurrentActivity()).getAppBean().getTerminalId());

		
		PrologueSettings.getInstance().setBookmarkArray(bookmarkData);
		PrologueSettings.getInstance().setBookmarkDate("" + timestamp);
		// ブックマークを登録する
		new BookmarkRegistApi(AppPreferences.getInstance().getContext()).registerBookmarks(null, bookmarkData, "" + timestamp);

		// At most one SaveCompleteScene is kept in the host, matched by simple class name; the new
		// one is inserted just before the tail, after the last scene.
		if(!host.containsScene(SaveCompleteScene.class.getSimpleName())){
			SaveCompleteScene currentScene = new SaveCompleteScene(this);
			currentScene.setTransition(new SlideTransition(currentScene));
			currentScene.setAlpha( currentScene.getAlpha() +1);
			SceneManager.insertAfter(host.tail().prev(),currentScene);
		}
		
	}


	/**
	 * SaveCompleteScene also calls this on its parent, so closing the confirmation closes this
	 * scene too.
	 */
	public void pushNextScene() {
		setTransition(new DropTransition(this));
	}

	@Override
	public void release() {
		// After this, update must not run, because it reads buttons without a null check.
		if (buttons != null) {
			buttons.release();
			buttons = null;
		}
		System.gc();
	}

	@Override
	public boolean isSourceReady() {
		return true;
	}
	
	/**
	 * ブックマークの永続化。
	 */
	public void persistBookmarks(){
		// Uploads and stores the current bookmarkData as it stands, with a fresh timestamp and
		// terminal id, without taking a new snapshot.
		long timestamp = System.currentTimeMillis();
		new BookmarkRegistApi(AppPreferences.getInstance().getContext()).registerBookmarks(null, bookmarkData, "" + timestamp);
		PrologueSettings.getInstance().setBookmarkTermId(((StartActivity)StartActivity.getCurrentActivity()).getAppBean().getTerminalId());
		PrologueSettings.getInstance().setBookmarkArray(bookmarkData);
		PrologueSettings.getInstance().setBookmarkDate("" + timestamp);		
	}
	
	/**
	 * ブックマークデータのレストア
	 */
	public void restoreBackup(){
		// Replaces the working array with backupData; nothing is uploaded here.
		bookmarkData = backupData;
		// Kept in the settings, which the slots are drawn and saved from.
		PrologueSettings.getInstance().setBookmarkArray(bookmarkData);
	}

}

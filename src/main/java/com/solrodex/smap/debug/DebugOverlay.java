/*
 * Builds a debug tool window that floats over the host BaseActivity, with at most one overlay held
 * in a static field and bound to a single activity. show() inflates the root layout, adds it
 * through the WindowManager, points the fixed buttons at onClick, and enables some of them
 * depending on the host activity's class. onClick either runs an action at once (terminal reset,
 * status clear, purchase reset, name registration) or calls showPanel, which swaps the sub-panel
 * inside fl_sub_pain and records it in panelState. The scenario flow goes from the character list
 * through the episode list and a download to a list of adventures to play, using listener objects
 * that each hold this overlay. The inner ScenarioTextPreview splits scenario text into window
 * blocks and counts their lines after wrapping, so that blocks of five or more lines can be found.
 */
package com.solrodex.smap.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.BaseBillingActivity;
import com.solrodex.smap.BuyStoryDetailActivity;
import com.solrodex.smap.NameRegistrationActivity;
import com.solrodex.smap.ResourceIds.Ids;
import com.solrodex.smap.ResourceIds.Layouts;
import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All fixed buttons of the inflated layout share this object as their click listener, so onClick
 * tells them apart by view ID.
 */
public class DebugOverlay implements View.OnClickListener {
	/**
	 * The PAIN_ID values are the possible values of panelState, and -1 in panelState means no
	 * sub-panel is shown.
	 */
	private static final int PAIN_ID_EXP_PARAM = 0;
	private static final int PAIN_ID_BLEAK_POINT = 1;
	private static final int PAIN_ID_CHECK_TEXT = 2;
	private static final int PAIN_ID_CHAPTER_LISTVIEW = 3;
	private static final int PAIN_ID_SCENARIO_PLAY = 4;
	private static final int PAIN_ID_USER_INFO = 5;
	private static final int PAIN_ID_EXP_PARAM_INFO = 6;
	private static final int PAIN_ID_CHARA_LISTVIEW = 7;

	/**
	 * Holds the single shared overlay; release() sets it back to null so the next getInstance call
	 * builds a new one.
	 */
	private static DebugOverlay instance;
	/**
	 * The host activity, which supplies contexts, colors, sizes and the window service; release()
	 * sets it to null.
	 */
	BaseActivity activity;
	private LinearLayout rootLayout;
	/**
	 * Filled from LoadDataManager.getInstance() in the constructor and set to null by release().
	 */
	private LoadDataManager dataManager;
	/**
	 * Holds up to the first five character names, and only when the data manager was already
	 * initialized at construction.
	 */
	private List<String> previewLines;
	/**
	 * The file name last passed to loadScenarioFile.
	 */
	String currentScenario;
	/**
	 * Holds the PAIN_ID of the panel now shown in fl_sub_pain, or -1; showPanel reads it to decide
	 * whether a button press toggles the panel off.
	 */
	private int panelState = -1;
	/**
	 * Set by showPlayList and used as the download target by loadScenarioFile, so a play list has
	 * to be built before a scenario can be played.
	 */
	private String scenarioPath;
	
	/**
	 * Each listener below is created once per overlay and keeps a reference to it, so a callback
	 * acts on the overlay that created it.
	 */
	private AdapterView.OnItemClickListener characterClickListener = new CharacterListClickListener(
			this);
	
	private AdapterView.OnItemClickListener downloadClickListener = new EpisodeListClickListener(
			this);
	
	/**
	 * Receives the result of downloads started by requestScenarioLoad.
	 */
	ScenarioDownloader.DownloadListener loadListener = new EpisodeLoadCallback(
			this);
	
	private AdapterView.OnItemClickListener playClickListener = new ScenarioListClickListener(
			this);
	
	/**
	 * Receives the result of the download started by loadScenarioFile, which is kept apart from
	 * loadListener.
	 */
	ScenarioDownloader.DownloadListener playLoadListener = new PlayLoadCallback(
			this);
	/**
	 * Private, so getInstance is the only way to build an overlay; building one does not show it.
	 */
	private DebugOverlay (BaseActivity activity) {
		this.activity = activity;
		
		// The field is always null when the constructor starts, so this line always fetches the
		// shared manager.
		if (dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		
		// Example: with 8 categories, min is 5 and the first five names are kept; with 3
		// categories, all three are kept. If the manager is not initialized, previewLines stays
		// null.
		if (dataManager.isInitialized()) {
			List<CharacterItem> characters = dataManager.getCategories();
			previewLines = new ArrayList<String>();
			int min = Math.min(characters.size(), 5);
			for (int i = 0; i < min; i++) {
				previewLines.add(characters.get(i).getName());
			}
		} 
	}
	
	/**
	 * インスタンスの取得
	 * @param activity BaseActivity
	 * @return
	 */
	public static DebugOverlay getInstance(BaseActivity activity) {
		// シングルトン
		if (instance == null) {
			// First request: the new overlay is bound to the given activity but has no window
			// until show() is called.
			instance = new DebugOverlay(activity);
			
		} else if (!instance.activity.equals(activity)) {
			// リリースの済みのactivityが、指定したものと違う場合は作り直し
			instance.release();
			// A different host activity: release() removes the old window and clears the static
			// field before a new overlay is bound to the new activity.
			instance = new DebugOverlay(activity);
		}
		// Calls with the same activity get back the same overlay, with its window and panel state
		// intact.
		return instance;
	}
	
	/**
	 * パネルを切り替えて表示する。
	 * @param panelState
	 */
	private void showPanel(int panelState) {
		// The toggle check only applies while some panel is shown; with -1 the requested panel is
		// simply built.
		if (this.panelState != -1) {
			if (this.panelState == panelState) {
				// Pressing the button of the list or play panel that is already shown rebuilds it,
				// so its contents are reloaded.
				if (this.panelState == PAIN_ID_SCENARIO_PLAY ||
						this.panelState == PAIN_ID_CHARA_LISTVIEW ||
						this.panelState == PAIN_ID_CHAPTER_LISTVIEW ) {
					clearPanel();
				} else {
					// Pressing the button of any other open panel again only closes it. Example:
					// user info is open and its button is pressed, so the panel is removed,
					// panelState becomes -1, and a third press shows it again.
					clearPanel();
					return;
				}
			} else {
				// A different panel is open, so it is cleared before the new one is added, leaving
				// one panel in fl_sub_pain.
				clearPanel();
			}
		}
		
		// Only six of the eight IDs have a case here; SCENARIO_PLAY and CHAPTER_LISTVIEW panels
		// are built only by showPlayList and showDownloadList, and any other value leaves the
		// sub-panel empty.
		switch (panelState) {
		case DebugOverlay.PAIN_ID_USER_INFO:
			System.out.println("PAIN_ID_USER_INFO");
			showUserInfo();
			break;
		case DebugOverlay.PAIN_ID_CHECK_TEXT:
			System.out.println("PAIN_ID_CHECK_TEXT");
			showLineCheck();
			break;
		case DebugOverlay.PAIN_ID_EXP_PARAM:
			System.out.println("PAIN_ID_EXP_PARAM");
			showExpParamSettings();
			break;
		case DebugOverlay.PAIN_ID_BLEAK_POINT:
			System.out.println("PAIN_ID_BLEAK_POINT");
			showBleakPointSettings();
			break;
		case DebugOverlay.PAIN_ID_EXP_PARAM_INFO:
			System.out.println("PAIN_ID_EXP_PARAM_INFO");
			showExpInfo();
			break;
		case DebugOverlay.PAIN_ID_CHARA_LISTVIEW:
			System.out.println("PAIN_ID_CHARA_LISTVIEW");
			showCharacterList();
			break;
		}
	}
	
	/**
	 * Builds the episode list panel for character cId. It adds to fl_sub_pain without removing
	 * anything, so any panel still there stays underneath unless clearPanel runs first.
	 */
	final void showDownloadList(String cId) {
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("シナリオ選択＆ダウンロード");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
				activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
				activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		
		
		ListView listView = new ListView(activity.getApplicationContext());
		// Each item is the episode ID and title on two lines; an unknown character gives an empty
		// list.
		ArrayList<String> list = buildEpisodeItems(cId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getApplicationContext(),
			android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);

		// A tap on an episode goes to downloadClickListener.
		listView.setOnItemClickListener(downloadClickListener);	
		
		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnClose   = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnClose.setLayoutParams(lpBtnLeft);
		btnClose.setText(android.R.string.cancel);
		// Cancel goes through ClosePanelClickListener, which is given this overlay.
		btnClose.setOnClickListener(new ClosePanelClickListener(this));
		
		layout.addView(tvTitle);
		layout.addView(listView);

		layout.addView(btnPane);
		btnPane.addView(btnClose);
		
		rootPain.addView(layout);
		rootPain.invalidate();
		
		// Recorded so that showPanel counts this list as a panel to rebuild when its button is
		// pressed again.
		this.panelState = PAIN_ID_CHAPTER_LISTVIEW;
	}	
	
	/**
	 * サーバーから指定シナリオの小説ファイルをダウンロードし、読み込む。
	 * @param parseFileName
	 **/
	final void requestScenarioLoad(String parseFileName) {
		if (dataManager != null) {
			dataManager = LoadDataManager.getInstance();
		}
		
		// Chooses whether to download. A free episode, a purchased episode, or a file name with no
		// episode record starts a download to loadListener; an unpurchased paid episode only shows
		// a message.
		Episode episode = dataManager.findEpisode(parseFileName);
		if (episode != null) {
			if (episode.isFree()) {
				new ScenarioDownloader(activity, loadListener).start(parseFileName);
			} else {
				if (episode.isPurchased()) {
					new ScenarioDownloader(activity, loadListener).start(parseFileName);
				} else {
					SgpUtility.showMessage(activity, "このシナリオは未購入です。");
				}
			}
		} else {
			// With no episode record there is no purchase state to check, so the download starts
			// anyway.
			new ScenarioDownloader(activity, loadListener).start(parseFileName);
		}
	}
	
	/**
	 * シナリオ再生画面（リスト選択画面）
	 * @param txtPath
	 */
	final void showPlayList(String txtPath) {
		// Saved for loadScenarioFile, which downloads this path when an adventure is picked.
		this.scenarioPath = txtPath;
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		// A height of 0 with weight 2 gives the sub pane a weighted share of its parent's height
		// instead of wrapping its content; clearPanel puts WRAP_CONTENT back.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 2;
		rootPain.setLayoutParams(lp);
		
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("シナリオ再生");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
				activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
				activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		
		
		ListView listView = new ListView(activity.getApplicationContext());
		// Height 0 with weight 1 lets the list fill the space left between the title and the
		// button row, so the cancel button stays visible on long lists.
		LinearLayout.LayoutParams lpListView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lpListView.weight = 1;
		listView.setLayoutParams(lpListView);
		// The adventure names from the scenario file; an empty list if the file has none.
		List<String> list = loadScenarioTexts(txtPath);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getApplicationContext(),
			android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);

		// A tap on an adventure goes to playClickListener.
		listView.setOnItemClickListener(playClickListener);	
		
		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		
		Button btnClose   = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnClose.setLayoutParams(lpBtnLeft);
		btnClose.setText(android.R.string.cancel);
		btnClose.setOnClickListener(new ClosePanelClickListener(this));
		
		layout.addView(tvTitle);
		layout.addView(listView);

		layout.addView(btnPane);
		btnPane.addView(btnClose);
		
		rootPain.addView(layout);
		rootPain.invalidate();
		
		// Marks the play panel as open, so pressing select-scenario now clears it and shows the
		// character list.
		this.panelState = PAIN_ID_SCENARIO_PLAY;
	}
	
	
	/**
	 * 表示中のパネルを消去する。
	 */
	final void clearPanel() {
		// Shared cleanup for all panels; every Cancel button reaches it through
		// ClosePanelClickListener.
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Undoes the weighted height that showPlayList, showLineCheck and showExpInfo set, so the
		// next panel starts at wrap-content height.
		rootPain.setLayoutParams(lp);
		rootPain.removeAllViews();
		rootPain.invalidate();
		// Only asks the VM to collect the discarded views; it does not wait for a collection.
		System.gc();
		// Back to -1, so the next showPanel call builds its panel without toggling.
		this.panelState = -1;
	}

	/**
	 * サーバーからdownloadしたシナリオを読み込む
	 * @param fileName
	 */
	final void loadScenarioFile(String fileName) {
		// Only the name is stored; the download target is scenarioPath from the last showPlayList,
		// and its result goes to playLoadListener.
		this.currentScenario = fileName;
		// Saved preferences are reset before the download starts, so playback begins from a
		// cleared state.
		activity.resetSavedPrefs();
		new ScenarioDownloader(activity, playLoadListener).start(scenarioPath);
	}
	
	/**
	 * キャラクター一覧のエピソード情報を作る
	 * @param cId
	 * @return
	 */
	private ArrayList<String> buildEpisodeItems(String cId) {

		ArrayList<String> list = new ArrayList<String>();
		
		if (dataManager != null) {
			dataManager = LoadDataManager.getInstance();
		}
		
		// Example: an episode with ID e01 and title Intro becomes the item "e01\nIntro". A null or
		// empty episode list returns an empty list.
		final List<Episode> episodes = dataManager.getEpisodes(cId);
		
		if (episodes != null) {
			if (episodes.size() == 0) {
			} else {		
				for (int ii = 0; ii < episodes.size(); ii++) {
					list.add(episodes.get(ii).getId() + "\n" + episodes.get(ii).getTitle());
				}
			}
		}
		return list;
	}
	
	/**
	 * 4行超えのテキストチェック
	 */
	private void showLineCheck() {
		// Builds the panel for the four-line check; the check itself starts only when the start
		// button is pressed.
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 2;
		rootPain.setLayoutParams(lp);
		
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("4行超えチェック");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
				activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
				activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		
		
		// The description says the check finds scenarios whose window text wraps past four lines
		// and covers every downloaded scenario.
		TextView tvDescription = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVDesc = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvDescription.setLayoutParams(lpTVDesc);
		tvDescription.setText(
				"WindowTextが4行超えに自動改行される。シナリオを検出します。" +
				"\n※DL済みの全シナリオをチェックします。");
		
		ScrollView scrollView = new ScrollView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpLVPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lpLVPane.weight = 1;
		scrollView.setLayoutParams(lpLVPane);
		LinearLayout layoutView = new LinearLayout(activity.getApplicationContext());
		layoutView.setOrientation(LinearLayout.VERTICAL);
		// Empty at first; the listener on the start button gets this view and the scroll view to
		// show results in.
		TextView tvPreviewText = new TextView(activity.getApplicationContext());

		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnLeft  = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnLeft.setLayoutParams(lpBtnLeft);
		btnLeft.setText("開始");
		// CheckTextClickListener gets the result view and scroll view so it can write into the
		// open panel.
		btnLeft.setOnClickListener(new CheckTextClickListener(this, tvPreviewText, scrollView));
		Button btnRight  = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnRight = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnRight.weight = 1;
		btnRight.setLayoutParams(lpBtnRight);
		btnRight.setText(android.R.string.cancel);
		btnRight.setOnClickListener(new ClosePanelClickListener(this));
		layout.addView(tvTitle);
		layout.addView(tvDescription);
		layout.addView(scrollView);

		layout.addView(btnPane);
		scrollView.addView(layoutView);
		layoutView.addView(tvPreviewText);
		btnPane.addView(btnLeft);
		btnPane.addView(btnRight);

		rootPain.addView(layout);
		rootPain.invalidate();

		this.panelState = PAIN_ID_CHECK_TEXT; 
	}

	/**
	 * シナリオファイル内のアドベンチャー名の一覧を返却する
	 * @return
	 */
	private List<String> loadScenarioTexts(String fileName) {
		// Null when the file is in neither folder that resolveScenarioPath checks.
		String txtPath = this.resolveScenarioPath(fileName);
		
		// PrologueCache keeps one current instance, so the previous one is released before another
		// file is opened.
		if (PrologueCache.getInstance() != null) {
			PrologueCache.getInstance().release();
		}
		
		PrologueCache.openNamed(activity, txtPath);
		List<String> textList = PrologueCache.getInstance().listAdventureNames();
		// A null or empty result is replaced with a new empty list, so the adapter always gets a
		// non-null list.
		if (textList == null || textList.size() == 0) {
			textList = new ArrayList<String>();
		}
		return textList;
	}
	
	/**
	 * ユーザ情報表示
	 */
	private void showUserInfo() {
		// Builds a two-column table: the labels go in one vertical column and the values in
		// another, with rows paired by the order they are added.
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);

		SgpConfig sgpConfig = SgpConfig.getInstance(activity);
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("アプリ情報");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
			activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
			activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		

		LinearLayout labelLayout = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPaneLabel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout labelColumn = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpLabelColumn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 50 pixels on each side keep the label column apart from the edge and from the values.
		lpLabelColumn.leftMargin = 50;
		lpLabelColumn.rightMargin = 50;
		labelColumn.setLayoutParams(lpLabelColumn);
		labelColumn.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout valueColumn = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpValueColumn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		valueColumn.setOrientation(LinearLayout.VERTICAL);
		valueColumn.setLayoutParams(lpValueColumn);

		TextView tvLabel1 = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVLabel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLabel1.setLayoutParams(lpTVLabel);
		tvLabel1.setText("認証コード");
		TextView tvLabel2 = new TextView(activity.getApplicationContext());
		tvLabel2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvLabel2.setText("端末ID");
		TextView tvLabel3 = new TextView(activity.getApplicationContext());
		tvLabel3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvLabel3.setText("招待コード");
		TextView tvLabel4 = new TextView(activity.getApplicationContext());
		tvLabel4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvLabel4.setText("バージョンコード");
		TextView tvLabel5 = new TextView(activity.getApplicationContext());
		tvLabel5.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvLabel5.setText("バージョン名");
		TextView tvLabel6 = new TextView(activity.getApplicationContext());
		tvLabel6.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvLabel6.setText("サーバー");

		TextView tvValue1 = new TextView(activity.getApplicationContext());
		tvValue1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvValue1.setText(activity.getAppBean().getAuthCode());
		TextView tvValue2 = new TextView(activity.getApplicationContext());
		tvValue2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvValue2.setText(activity.getAppBean().getTerminalId());
		TextView tvValue3 = new TextView(activity.getApplicationContext());
		tvValue3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvValue3.setText(activity.getAppBean().getInviteCode());
		TextView tvValue4 = new TextView(activity.getApplicationContext());
		tvValue4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The version code is converted to a String because TextView.setText(int) would treat the
		// number as a string resource ID.
		tvValue4.setText(String.valueOf(sgpConfig.getVersionCode()));
		TextView tvValue5 = new TextView(activity.getApplicationContext());
		tvValue5.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvValue5.setText(sgpConfig.getVersionName());
		TextView tvValue6 = new TextView(activity.getApplicationContext());
		tvValue6.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Shows the API base URL from SgpConfig in the server row.
		tvValue6.setText(sgpConfig.getApiBaseUrl());

		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnClose   = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnClose.setLayoutParams(lpBtnLeft);
		btnClose.setText(android.R.string.cancel);
		btnClose.setOnClickListener(new ClosePanelClickListener(this));
		layout.addView(tvTitle);
		layout.addView(labelLayout);
		labelLayout.addView(labelColumn);
		labelColumn.addView(tvLabel1);
		labelColumn.addView(tvLabel2);
		labelColumn.addView(tvLabel3);
		labelColumn.addView(tvLabel4);
		labelColumn.addView(tvLabel5);
		labelColumn.addView(tvLabel6);
		labelLayout.addView(valueColumn);
		valueColumn.addView(tvValue1);
		valueColumn.addView(tvValue2);
		valueColumn.addView(tvValue3);
		valueColumn.addView(tvValue4);
		valueColumn.addView(tvValue5);
		valueColumn.addView(tvValue6);
		layout.addView(btnPane);
		btnPane.addView(btnClose);
		rootPain.addView(layout);
		rootPain.invalidate();
		
		this.panelState = PAIN_ID_USER_INFO;
	}
	

	/**
	 * シナリオファイルのパスを返す。見つからない場合はnull。
	 */
	private String resolveScenarioPath(String fileName) {
		// Looks first in the activity's data directory and then in a prologue folder under
		// getFilesDir(), and returns the first path that exists. If the file is in neither, the
		// result is null and callers must handle it.
		String txtPath = activity.getDataDirPath() + fileName;
		
		File file = new File(txtPath);
		
		if (file.exists()) {
			return txtPath;
		} else {
			txtPath = activity.getFilesDir().getAbsolutePath() + "/prologue/" + fileName;
			file = new File(txtPath);
			if (file.exists()) {
				return txtPath;
			}
		}
		return null;
	}
	
	/**
	 * （デバッグ用）ブレイクポイント処理
	 */
	private void showBleakPointSettings() {
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("ブレイクポイント設定");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
				activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
				activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		
		TextView tvDescription = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVDesc = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvDescription.setLayoutParams(lpTVDesc);
		tvDescription.setText(
				"テキストウインドウの1行目に該当文字列が表示されると、早送りが解除されます。" +
				"\n※一度、早送りが解除されると、ブレークポイントは削除されます。");
		
		EditText etInput = new EditText(activity.getApplicationContext());
		LinearLayout.LayoutParams lpET = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		etInput.setLayoutParams(lpET);
		// Pre-filled with the breakpoint text already saved in AppPreferences.
		etInput.setText(AppPreferences.getInstance().getDebugBreakPointText());

		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnLeft  = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnLeft.setLayoutParams(lpBtnLeft);
		btnLeft.setText(android.R.string.ok);
		// The OK button passes the EditText to BreakPointSaveListener, which reads the entered
		// text when pressed.
		btnLeft.setOnClickListener(new BreakPointSaveListener(this, etInput));
		Button btnRight  = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnRight = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnRight.weight = 1;
		btnRight.setLayoutParams(lpBtnRight);
		btnRight.setText(android.R.string.cancel);
		btnRight.setOnClickListener(new ClosePanelClickListener(this));
		layout.addView(tvTitle);
		layout.addView(tvDescription);
		layout.addView(etInput);

		layout.addView(btnPane);
		btnPane.addView(btnLeft);
		btnPane.addView(btnRight);
		
		rootPain.addView(layout);
		rootPain.invalidate();
		
		// Recorded so that pressing the breakpoint button again closes this panel.
		this.panelState = PAIN_ID_BLEAK_POINT;
		
	}	

	/**
	 * 購入状態をリセットする。
	 */
	private void openConsumePurchase() {
		((BaseBillingActivity)activity).consumeAllPurchases();
	}

	/**
	 * Expパラメータ表示
	 */
	private void showExpInfo() {
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 2;
		// Same weighted height as the play and check panels, so a long parameter list scrolls
		// inside its share of the parent.
		rootPain.setLayoutParams(lp);
		
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("EXPパラメータ表示");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
				activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
				activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		
		
		ScrollView scrollView = new ScrollView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpLVPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpLVPane.weight = 1;
		scrollView.setLayoutParams(lpLVPane);
		LinearLayout layoutView = new LinearLayout(activity.getApplicationContext());
		layoutView.setOrientation(LinearLayout.VERTICAL);
		TextView tvPreviewText = new TextView(activity.getApplicationContext());
		tvPreviewText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The text is built once when the panel opens; reopening the panel is the way to see
		// changed values.
		tvPreviewText.setText(buildUserInfoText());

		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnClose   = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnClose.setLayoutParams(lpBtnLeft);
		btnClose.setText(android.R.string.cancel);
		btnClose.setOnClickListener(new ClosePanelClickListener(this));
		
		layout.addView(tvTitle);
		layout.addView(scrollView);

		layout.addView(btnPane);
		scrollView.addView(layoutView);
		layoutView.addView(tvPreviewText);
		btnPane.addView(btnClose);
		
		rootPain.addView(layout);
		rootPain.invalidate();

		this.panelState = PAIN_ID_EXP_PARAM_INFO; 
	}

	/**
	 * EXPパラメータをテキストにして返す。
	 */
	private String buildUserInfoText() {
		// Builds one line per parameter name in the stored JSON, written as "name : value\n".
		// Example: with one name lv whose stored value is 3, the text is "lv : 3\n". If no
		// parameters are stored, the text is empty.
		String info = "";
		
		AppPreferences preferences = AppPreferences.getInstance();
		JSONObject expParams = AppPreferences.getInstance().getExpParams();
		
		if (expParams != null) {
			for (int ii = 0; ii < expParams.names().length(); ii++) {
				String expParamName;
				expParamName = expParams.names().optString(ii);
				info = info + expParamName + " : ";
				// The value comes from preferences.getExpParam by name, not straight from the JSON
				// object.
				info = info + preferences.getExpParam(expParamName) + "\n";
			}
		}
		return info;
	}
	
	/**
	 * 端末リセット
	 */
	private void resetTerminal() {
		// Runs before the try block, so preferences are reset even if a later step throws.
		activity.resetSavedPrefs();
		// If any step throws, the rest are skipped, including exitApp, and the exception is
		// ignored without a log.
		try {
			AppPreferences.getInstance().clearDefaultPrefs();
			// Both variants of saveData are called with null, once with true and once with false.
			SgpUtility.saveData(activity, null, true);
			SgpUtility.saveData(activity, null, false);
			activity.exitApp();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 共通プロローグをスキップする。
	 */
	private void openReadFlagRegistration() {
		((NameRegistrationActivity)activity).registerNames();
	}
	
	/**
	 * 審査状態解除 ステータスクリア
	 */
	private void resetStatus() {
		// For every paid episode whose read-end flag is 1, sets the flag to 0 and the status of
		// each of its stills to 0. Free episodes and episodes with any other flag value are left
		// unchanged.
		List<CharacterItem> characters = dataManager.getCategories();
		
		for (int ii = 0; ii < characters.size(); ii++) {
			List<Episode> episodes = characters.get(ii).getEpisodes();

			for (int jj = 0; jj < episodes.size(); jj++) {
				Episode episode = episodes.get(jj);
				if (episode.isFree()) {
					// フリーエピソードは無視
					continue;
				}
				if (episode.getReadendFlg() == 1) {
					episode.setReadendFlg(0);
					
					for (int kk = 0; kk < episode.getStills().size(); kk++) {
						episode.getStills().get(kk).setStatus(0);
					}
				}
			}
		}
		// Calls the host's onResume directly so its resume logic runs again against the changed
		// flags, then closes the overlay.
		activity.onResume();
        release();
	}
	
	/**
	 * キャラクタ一覧　キャラクタ選択
	 */
	private void showCharacterList() {
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);
		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("キャラクタ選択");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
				activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
				activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());
		
		
		ListView listView = new ListView(activity.getApplicationContext());
		// Each item is the character name and ID joined by a colon, for example "Hero:c1".
		ArrayList<String> list = buildCharacterItems();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getApplicationContext(),
			android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);

		// A tap on a character goes to characterClickListener.
		listView.setOnItemClickListener(characterClickListener);	
		
		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnClose   = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnClose.setLayoutParams(lpBtnLeft);
		btnClose.setText(android.R.string.cancel);
		btnClose.setOnClickListener(new ClosePanelClickListener(this));
		
		layout.addView(tvTitle);
		layout.addView(listView);

		layout.addView(btnPane);
		btnPane.addView(btnClose);
		
		rootPain.addView(layout);
		rootPain.invalidate();
		
		// Recorded so that pressing select-scenario again rebuilds the character list.
		this.panelState = PAIN_ID_CHARA_LISTVIEW;
	}
	
	/**
	 * キャラクタ一覧の表示項目を作る
	 * @return
	 */
	private ArrayList<String> buildCharacterItems() {
		ArrayList<String> list = new ArrayList<String>();
		
		if (dataManager != null) {
			dataManager = LoadDataManager.getInstance();
		}
		
		// A null or empty category list returns an empty list, so the panel shows no rows.
		final List<CharacterItem> characters = dataManager.getCategories();
		
		if (characters != null) {
			if (characters.size() == 0) {
			} else {		
				for (int ii = 0; ii < characters.size(); ii++) {
					list.add(characters.get(ii).getName() + ":" + characters.get(ii).getId());
				}
			}
		}
		return list;
	}
	
	/**
	 * ダウンロード済みシナリオのパス一覧を返す。
	 * 
	 * @return
	 */
	final List<String> collectScenarioPaths() {
		// Collects the paths of downloaded scenario files, using each episode's ID as the file
		// name and checking both folders through resolveScenarioPath. Episodes with no file are
		// skipped, so the list can be shorter than the episode count.
		List<String> scenarios = new ArrayList<String>();
		
		if (dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		
		List<CharacterItem> characters = dataManager.getCategories();
		
		for (CharacterItem character : characters) {
			for (Episode episode : character.getEpisodes()) {
				String path = resolveScenarioPath(episode.getId());
				if (path != null) {
					scenarios.add(path);
				}
			}
		}
		return scenarios;
	}
	
	/**
	 * Expパラメータ設定
	 */
	private void showExpParamSettings() {
		FrameLayout rootPain = (FrameLayout)this.rootLayout.findViewById(Ids.fl_sub_pain);

		LinearLayout layout = new LinearLayout(activity.getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(activity.getApplicationContext());
		LinearLayout.LayoutParams lpTVTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTVTitle);
		tvTitle.setText("EXPパラメータ設定");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setBackgroundColor(
			activity.getColor("debug_overLay_title_bg_color"));
		tvTitle.setTextColor(
			activity.getColor("debug_overLay_title_color"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTitleTextSize());

		// The spinner is built with the activity itself, while the other views in these panels use
		// the application context.
		Spinner spinner = new Spinner(activity);
		LinearLayout.LayoutParams lpSpinner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spinner.setLayoutParams(lpSpinner);
		// The spinner's first two entries are fixed by buildExpParamOptions, so stored parameter
		// names start at position 2.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, buildExpParamOptions());  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spinner.setAdapter(adapter);
		spinner.setPrompt("EXPパラメータ");
		// ParamSpinnerSelectListener gets the spinner itself as well as this overlay.
		spinner.setOnItemSelectedListener(new ParamSpinnerSelectListener(this, spinner));

		LinearLayout btnPane = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams lpPane = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPane.setOrientation(LinearLayout.HORIZONTAL);
		Button btnClose   = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams lpBtnLeft = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnLeft.weight = 1;
		btnClose.setLayoutParams(lpBtnLeft);
		btnClose.setText(android.R.string.cancel);
		btnClose.setOnClickListener(new ClosePanelClickListener(this));
		
		layout.addView(tvTitle);
		layout.addView(spinner);

		layout.addView(btnPane);
		btnPane.addView(btnClose);
		
		rootPain.addView(layout);
		rootPain.invalidate();
		
		this.panelState = PAIN_ID_EXP_PARAM;
	}

	/**
	 * スピナーに表示する要素を組み立てる
	 * @return
	 */
	private List<String> buildExpParamOptions () {
		
		// Example: stored names a and b give ["選択してください", "新規追加", "a", "b"]. With no stored
		// parameters, only the two fixed entries remain.
		List<String> expParamName = new ArrayList<String>();
		
		JSONObject expParams = AppPreferences.getInstance().getExpParams();
		
		if (expParams != null) {
			for (int ii = 0; ii < expParams.names().length(); ii++) {
				expParamName.add(expParams.names().optString(ii));
			}
		}
		
		// Inserted after the loop, so the prompt always comes first and the add-new entry second.
		expParamName.add(0, "選択してください");
		expParamName.add(1, "新規追加");
		
		return expParamName;
	}
	
	/**
	 * オーバーレイを閉じ、インスタンスを破棄する。
	 */
	public void release() {
		// Must run before activity is set to null, because removeOverlay gets the WindowManager
		// from the activity.
		removeOverlay();
		activity = null;
		// Clearing the static field makes the next getInstance call build a new overlay.
		instance = null;
		dataManager = null;
	}

	/**
	 * デバッグツールのオーバーレイを削除する。
	 */
	public void removeOverlay() {
		// A null rootLayout means the window is not shown, so there is nothing to remove.
		if (rootLayout != null) {
			try {
				WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
				// WindowManager.removeView throws IllegalArgumentException for a view that is not
				// attached; it is caught and printed so that cleanup continues.
				windowManager.removeView(rootLayout);	
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Cleared even after the exception, so show() can add the window again later.
			rootLayout = null;
		}
	}
	
	/**
	 * デバッグプラグイン画面を表示する。
	 */
	@SuppressLint("InflateParams")
	public synchronized void show() {
		// Logs the host class name, the same value used below to pick which buttons to enable.
		Log.d("DebugUtils", "mBaseAct:::: " + activity.getClass().getName());
		// Already shown, so the method returns and repeated calls do not add a second window.
		if (rootLayout != null) {
			return;
		}

		WindowManager windowManager =
				(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		int flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		// A full-screen, translucent application panel window that also gets touches outside
		// itself through FLAG_WATCH_OUTSIDE_TOUCH.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, flags, PixelFormat.TRANSLUCENT);
		// Inflated with no parent, which the InflateParams lint suppression covers; the
		// WindowManager becomes the view's parent at addView.
		rootLayout = (LinearLayout)activity.getLayoutInflater()
				.inflate(Layouts.debug_tool_view_layout, null);	

		Button btnClose = (Button)rootLayout.findViewById(Ids.btn_close);
		btnClose.setText("close");
		btnClose.setOnClickListener(this);
		
		Button btnReset = (Button)rootLayout.findViewById(Ids.btn_reset);
		btnReset.setText("端末リセット");
		btnReset.setOnClickListener(this);

		Button btnUserInfo = (Button)rootLayout.findViewById(Ids.btn_user_info);
		btnUserInfo.setText("アプリ情報表示");
		btnUserInfo.setOnClickListener(this);
		
		
		Button btnReadFlg = (Button)rootLayout.findViewById(Ids.btn_read_flg_on);
		btnReadFlg.setText("共通プロローグスキップ");
		btnReadFlg.setOnClickListener(this);
		// Disabled by default, like the Exp and purchase buttons; the host checks below enable
		// some of them again.
		btnReadFlg.setEnabled(false);
		
		Button btnSelectScenario = (Button)rootLayout.findViewById(Ids.btn_select_scenario);
		btnSelectScenario.setText("シナリオ選択");
		btnSelectScenario.setOnClickListener(this);
		btnSelectScenario.setEnabled(true);
		
		Button btnExpParam = (Button)rootLayout.findViewById(Ids.btn_exp_param);
		btnExpParam.setText("Expパラメータ編集");
		btnExpParam.setOnClickListener(this);
		btnExpParam.setEnabled(false);
		
		Button btnExpInfoParam = (Button)rootLayout.findViewById(Ids.btn_exp_info_param);
		btnExpInfoParam.setText("Expパラメータ確認");
		btnExpInfoParam.setOnClickListener(this);
		btnExpInfoParam.setEnabled(false);
		
		Button btnBleakPoint = (Button)rootLayout.findViewById(Ids.btn_bleak_point);
		btnBleakPoint.setText("ブレークポイント設定");
		btnBleakPoint.setOnClickListener(this);
		
		Button btnCheckText = (Button)rootLayout.findViewById(Ids.btn_check_text);
		btnCheckText.setText("4行超えチェック");
		btnCheckText.setOnClickListener(this);
		
		Button btnStatus = (Button)rootLayout.findViewById(Ids.btn_status);
		btnStatus.setText("シナリオ審査中解除");
		btnStatus.setOnClickListener(this);
		
		Button btnConsumePurchase = (Button)rootLayout.findViewById(Ids.btn_consume_purchase);
		btnConsumePurchase.setText("購入状態リセット");
		btnConsumePurchase.setOnClickListener(this);
		btnConsumePurchase.setEnabled(false);
		
		// Enabling or disabling a button after the window is added still takes effect, because the
		// buttons are views inside the attached layout.
		windowManager.addView(rootLayout, layoutParams);
		
		// 最初の画面に応じて対応する機能を有効にする。
		
		String baseActName = "";
		// Exact class-name comparison, so a subclass of one of these activities matches none of
		// the branches.
		baseActName = activity.getClass().getName();
		
		// On StartActivity, scenario selection is disabled and both Exp parameter buttons are
		// enabled.
		if (StartActivity.class.getName().equals(baseActName)) {
			Log.d("DebugUtils","StartActivityから呼出し");
			btnSelectScenario.setEnabled(false);
			btnExpParam.setEnabled(true);
			btnExpInfoParam.setEnabled(true);
			
		} else if (NameRegistrationActivity.class.getName().equals(baseActName)) {
			Log.d("DebugUtils","NameRegistrationActivityから呼出し");
			// Enabled only here, because openReadFlagRegistration casts the activity to
			// NameRegistrationActivity.
			btnReadFlg.setEnabled(true);
			
		} else if (BuyStoryDetailActivity.class.getName().equals(baseActName)) {
			Log.d("DebugUtils","BaseBillingActivityから呼出し");
			// Enabled only here; openConsumePurchase casts the activity to BaseBillingActivity.
			btnConsumePurchase.setEnabled(true);
		}
	}
	
	/**
	 * ボタンクリックリスナ
	 */
	@Override
	public void onClick(View view) {
		// Close runs release(), which removes the window and drops the shared overlay, not just
		// the current panel.
		if (view.getId() == Ids.btn_close) {
			release();
			
		} else if (view.getId() == Ids.btn_reset) {
			resetTerminal();
			
		} else if (view.getId() == Ids.btn_user_info) {
			// Panel buttons go through showPanel and its toggle rules; the other buttons act at
			// once.
			showPanel(PAIN_ID_USER_INFO);
			
		} else if (view.getId() == Ids.btn_read_flg_on) {
			openReadFlagRegistration();			
			
		} else if (view.getId() == Ids.btn_status) {
			// Clears the status flags and then closes the overlay through release().
			resetStatus();
			
		} else if (view.getId() == Ids.btn_consume_purchase) {
			openConsumePurchase();
			
		} else if (view.getId() == Ids.btn_select_scenario) {
			showPanel(PAIN_ID_CHARA_LISTVIEW);

		} else if (view.getId() == Ids.btn_exp_param) {
			showPanel(PAIN_ID_EXP_PARAM);
			
		} else if (view.getId() == Ids.btn_bleak_point) {
			showPanel(PAIN_ID_BLEAK_POINT);
			
		} else if (view.getId() == Ids.btn_check_text) {
			showPanel(PAIN_ID_CHECK_TEXT);
			
		} else if (view.getId() == Ids.btn_exp_info_param) {
			showPanel(PAIN_ID_EXP_PARAM_INFO);
		}
	}
	
	/**
	 * シナリオテキストをロードする。
	 */
	class ScenarioTextPreview {
		/**
		 * Set by loadScenarioData to the PrologueCache instance it opened.
		 */
		private PrologueCache parser;
		
		@SuppressLint("HandlerLeak")
		Handler handler = new ScrollHandler(this);
		TextView textView;
		ScrollView scrollView;
		Button button;
		/**
		 * Starts empty, not null.
		 */
		String text;
		
		public ScenarioTextPreview(TextView view, ScrollView scrollView, Button button) {
			this.textView = view;
			this.scrollView = scrollView;
			this.button = button;
			this.text = "";
		}
		
		/**
		 * 描画幅に合わせて改行する
		 */
		private String wrapLine(String text, Paint p, int startOffset, int edge) {
			// Splits on single spaces and fills each line with words while the offset plus
			// measured width fits in edge. A line with no spaces is one word, so it is never
			// broken and stays one line however wide it is.
			String[] line = text.split(" ");
			String wrapText = "";
			String currentText = "";

			for (int ii = 0; ii < line.length; ii++) {
				String tmp = currentText + line[ii] + " ";
				// Each word is measured with its trailing space, so the width check includes that
				// space.
				double size = startOffset + p.measureText(tmp);

				// 幅を超えた場合は改行する
				if (size > edge) {						
					// Example: edge 100, offset 26, each word plus space 30 wide, words aa bb cc.
					// After aa and bb the width is 86, adding cc gives 116, so "aa bb \n" is
					// emitted and cc starts the next line. If the first word alone is too wide, an
					// empty line is emitted before it.
					wrapText += currentText + "\n";
					currentText = line[ii] + " ";	
					String currentLine = line[ii] + " ";
					if(ii == line.length - 1){
						// The last word overflowed, so it is emitted on its own line; otherwise it
						// would be lost when the loop ends.
						wrapText += currentLine + "\n";
					}
				} else {
					currentText = tmp;
					if(ii == line.length - 1) {
						// The last word fit, so the rest of the line is emitted here.
						wrapText += currentText + "\n";
					}
				}
			}
			
			return wrapText;
		}

		/**
		 * テキストデータをロードする。
		 * @param scoreText
		 */
		final Map<String, Object> loadScenarioData(String scoreText) {
			// Maps each adventure name to its file text, and also stores the name list under the
			// key "advList". An adventure named advList would be overwritten by the list, because
			// that key is written last.
			Map<String, Object> scenarios = new HashMap<String, Object>();
			
			// Releases the current PrologueCache before opening scoreText as a path, because only
			// one instance is held.
			if (PrologueCache.getInstance() != null) {
				PrologueCache.getInstance().release();
			}
			
			PrologueCache.openNamed(activity.getApplicationContext(), scoreText);
			parser = PrologueCache.getInstance();
			
			List<String> advList = parser.listAdventureNames();
			for (String advname : advList) {
				scenarios.put(advname, parser.getFileText(advname));
			}
			
			scenarios.put("advList", advList);
			return scenarios;
		}

		/**
		 * 正規表現マッチャ
		 * @param pattern
		 * @param word
		 * @return
		 */
		private boolean matches(String pattern, String word) {
			// The pattern is compiled on every call. find() is used, so only the ^ and $ anchors
			// in the pattern tie it to the whole line.
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(word);
			
			return m.find();
		}

		/**
		 * テキスト処理を行う。
		 * タグ行で区切られたテキストのまとまりを返す。
		 * @param scenarioText テキスト
		 * @return テキストコンテナ
		 */
		final List<String> splitScenarioLines(String scenarioText) {
			// Splits the text into blocks of window text. Example: the lines <WINDOW>, Hello,
			// <FONT x>World, <CLEAR>, ;c and Bye give ["Hello\nWorld", "Bye"].
			List<String> scenario = new ArrayList<String>();
			
			String[] lines = scenarioText.split("\n");
			String scriptText = "";
			
			//行カウンタ
			for (int ii = 0; ii < lines.length; ii++) {
				// A WINDOW tag line ends the current block, and text after it starts a new one.
				if (matches("^<WINDOW.*>$", lines[ii])) {
					// ウィンドウ表示命令　→　次の行からはデータを格納する
					if (scriptText.trim().length() != 0) {
						scenario.add(scriptText.trim());
						scriptText = "";
					}
					scriptText = "";
				} else if (matches("^<.*>$", lines[ii])) {
					if(scriptText.trim().length() != 0){
						scenario.add(scriptText.trim());
						scriptText = "";
					}
					// カウントしない
					scriptText = "";
				} else if (matches("^\\;", lines[ii])) {
					// カウントしない
				} else if (lines[ii].trim().length() != 0) {
					// 文字列の場合データを格納する。
					scriptText += stripTags(lines[ii]) + "\n";
				}
			}
			// Text after the last tag line would otherwise be lost, so the final block is added
			// here.
			if (scriptText.trim().length() != 0) {
				scenario.add(scriptText.trim());
			}

			return scenario;
		}
		
		/**
		 * fontタグ・keywaitタグを外す
		 * 
		 * @param line
		 * @return
		 */
		private String stripTags(String line) {
			String newLine = "";
			
			// The reluctant .*? removes each tag only up to its first >. For example, <FONT
			// size=2>Hi<KEYWAIT> becomes Hi.
			newLine = line.replaceAll("<FONT.*?>", "");
			newLine = newLine.replaceAll("<KEYWAIT.*?>", "");
			
			return newLine;
		}
		
		/**
		 * 折り返し後の行数が5行以上かどうかを返す。
		 */
		final boolean hasMinimumLines(String scenario) {
			int lineNum = countWrappedLines(scenario);
			// Five or more wrapped lines means the block goes beyond four lines, which is what the
			// check panel looks for.
			return lineNum >= 5;
		}

		/**
		 * 折り返し後の行数を数える。
		 * @param scenarioText シナリオ文
		 * @return 行数
		 */
		private int countWrappedLines(String scenarioText) {
			String[] tmpLines = scenarioText.split("\n");
			StringBuilder tmpText = new StringBuilder("");

			// The text size is scaled by PrefKeys.width over 480. Example: with a width of 960 the
			// scale is 2.0, so the text size is twice DEFAULT_TEXT_SIZE.
			float scale     = (float)PrefKeys.width / 480.0F;
			float textSize  = CanvasRenderer.DEFAULT_TEXT_SIZE * scale;
			Paint textPaint = new Paint();
			// The color does not change measured widths; only the size and serif typeface set here
			// affect measureText.
			textPaint.setColor(AppPreferences.getInstance().getScenarioColor());
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(Typeface.SERIF);
			
			// 左右の余白を除いた描画幅
			int viewWidth = SgpUtility.getDisplayWidth(activity) - 16 - 10;
			
			for (int jj = 0; jj < tmpLines.length; jj++) {
				// Lines that fit are added with a newline as they are, while lines that don't fit
				// go through wrapLine with the same offset of 26. Example: a display width of 720
				// gives 694; a line measuring 700 becomes 726 and is wrapped.
				if (26 + textPaint.measureText(tmpLines[jj])
						> viewWidth) {
					//改行
					tmpText.append(wrapLine(tmpLines[jj], textPaint, 26, viewWidth));
				} else {
					tmpText.append(tmpLines[jj] + "\n");
				}
			}
			
			String saveLine = tmpText.toString();
			
			String[] line = saveLine.split("\n");

			// String.split drops trailing empty strings but keeps leading and middle ones, so an
			// empty line from wrapLine adds to the count.
			return line.length;
		}

		/** The overlay this preview belongs to. */
		final DebugOverlay getOverlay() {
			// Lets code that holds only this preview reach the enclosing overlay.
			return DebugOverlay.this;
		}

		public void startLoad() {
			// Each call builds a new CheckTextTask bound to this preview and runs it.
			new CheckTextTask(this).execute();
		}

	}
}

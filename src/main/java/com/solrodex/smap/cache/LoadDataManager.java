/*
 * Holds the app's loaded catalog data in one shared instance and drives the startup load that
 * refreshes it. Stored metadata JSON is parsed into the live fields through applyMetaJson, and
 * stored user data is replayed through loadUserData. startLoad or startReload then runs
 * requestMetaData, which either fetches new metadata or takes an offline branch. The download
 * steps run in a fixed order: categories, category images, thumbnails, news, FAQ, startup guides
 * and root data. Each step skips to the next when its staging data is empty, and the chain ends in
 * checkVersion. finishLoading sets the static initialized flag and moves the screen on, while the
 * lookup methods search the live category, news and root data by id.
 */
package com.solrodex.smap.cache;

import android.util.Log;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.api.CatalogParser;
import com.solrodex.smap.api.ContentDownloadTask;
import com.solrodex.smap.api.DownloadTask;
import com.solrodex.smap.api.ContentList;
import com.solrodex.smap.api.AlbumVerifyTask;
import com.solrodex.smap.api.ButtonImageTask;
import com.solrodex.smap.api.FaqLoader;
import com.solrodex.smap.api.MetaDataInfo;
import com.solrodex.smap.api.NewsDownloader;
import com.solrodex.smap.api.InvitationImageTask;
import com.solrodex.smap.api.StartupImageTask;
import com.solrodex.smap.api.StartupGuideContentsApi;
import com.solrodex.smap.api.UserDataSync;
import com.solrodex.smap.api.UserDataSyncer;
import com.solrodex.smap.api.UserStatusRegistrationApi;
import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.entity.StartupGuideItem;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.util.OfflineLauncher;
import com.solrodex.smap.util.PopupUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ起動時のデータ読込・キャッシュ管理クラス
 *
 */
public final class LoadDataManager {

    /**
     * The activity the current load works for. startLoad and startReload set it and finishLoading
     * sets it back to null, so the steps that use it only work between those calls.
     */
    BaseActivity                          mParent;
    /**
     * Set false by startLoad and true by startReload. The download steps pass its negation to
     * their tasks, and requestMetaData and finishLoading branch on it.
     */
    private   boolean                     mIsInitialLoad   = false;
    /**
     * Version string from the metadata, which isNewVersion parses as a whole integer and compares
     * against the app's version code.
     */
    String                                mVersion;
    /**
     * Set by startLoad when its own network check fails and cleared only by startReload. While it
     * is true, an offline first load in requestMetaData shows the retry dialog.
     */
    boolean                               mIsNonNetwork    = false;

    /**
     * Staging copies of the loaded data, kept apart from the live fields below. The load steps
     * read these, applyTmpData copies all nine into the live fields, and clearTmpData sets them
     * back to null.
     */
    String                                mTmpAppId;
    String                                mTmpVersion;
    List<CharacterItem>                   mTmpCategories;
    Invitation                            mTmpRootData;
    List<NewsItem>                        mTmpNews;
    List<StartupGuideItem>                mTmpStartupGuides;
    List<FaqItem>                         mTmpFaqs;
    List<String>                          mTmpLastNameNgWords;
    List<String>                          mTmpFirstNameNgWords;

    String                                mMetaDataJson;
    String                                mAuthCode;
    /**
     * Message and button caption for the offline retry dialog in requestMetaData. startLoad fills
     * them from the config resources and startReload sets them to null.
     */
    String                                mNonNetworkMessage;
    String[]                              mNonNetworkButtonList;

    /** アプリID */
    private          String               mAppId;
    /** キャラクタカテゴリのデータリスト */
    private          List<CharacterItem>  mCategories      = null;
    /** ルートデータ */
    private          Invitation           mRootData        = null;
    /** ニュースのデータリスト */
    private          List<NewsItem> mNews;
    /** スタートアップガイドのデータリスト */
    private          List<StartupGuideItem> mStartupGuides          = null;
    /** FAQのデータリスト */
    private          List<FaqItem>        mFaqs          = null;
    /** 姓の禁止ワードリスト */
    private          List<String>         mLastNameNgWords        = null;
    /** 名の禁止ワードリスト */
    private          List<String>         mFirstNameNgWords      = null;

    /**
     * The one shared instance, created lazily by getInstance or createInstance and set to null by
     * reset. The static methods all write through it.
     */
    private static  LoadDataManager instance = null;
    /** データ読込完了フラグ */
    private static  boolean         initialized = false;

    /** メタデータ取得の結果を受け取るコールバック */
    MetaDataInfo.MetaDataCallback mMetaDataCallback = new ServerResponseListener(this);

    /**
     * コンストラクタ (内部生成専用)
     */
    private LoadDataManager() {
        // Every new instance starts with empty lists and an empty Invitation instead of nulls, so
        // the list getters and root data lookups work before any metadata has been applied.
        resetLoadDataManager();
    }

    /**
     * 保存済みのメタデータを読み込み、データ読込を開始します (外部から呼び出すAPI)
     *
     * @param pActivity 呼び出し元のActivity
     */
    public synchronized static void loadMetaData(BaseActivity pActivity) {
        try {
            // The stored metadata is keyed by the auth code together with the metadata API path,
            // in the same way that loadUserData keys the user data.
            String authCode = SgpAppBean.getInstance(pActivity).getAuthCode();
            String data     = DatabaseManager.getInstance().getMetadataValue(authCode, "r2/meta_data/get/");

            // applyMetaJson dereferences the static instance without creating it, so this path
            // assumes getInstance or createInstance has already run; otherwise it throws a
            // NullPointerException, which the JSONException catch does not handle. With no
            // metadata stored, the load below brings it from the server.
            if (data != null) {
                applyMetaJson(new JSONObject(data));
            }
            // Stored user data is applied before startLoad runs, whether or not any stored
            // metadata was found.
            loadUserData(authCode);

            // 非同期通信リクエスト
            instance.startLoad(pActivity);

        } catch (JSONException e) {
            // Only the JSONObject parse of the stored metadata can throw this checked exception.
            // On failure, neither the user data load nor startLoad runs.
            e.printStackTrace();
        }
    }

    /**
     * This writes every field through the shared instance and does not create it, so callers must
     * make sure the instance exists first. The parser's getLastNames feeds the last name NG words
     * and getFirstNames the first name NG words.
     */
    public static void applyMetaJson(JSONObject json) {
        // The stored JSON is parsed as if it were a successful HTTP 200 response.
        CatalogParser parser = new CatalogParser(HttpStatus.SC_OK, json, null, null);

        // The nine setters replace the live fields wholesale and store a null from the parser as
        // null. getNews and the other defaulting getters turn such a null into an empty list, but
        // getCategories and getRootData return it as is.
        instance.setAppId(parser.getAppId());
        instance.setVersion(parser.getVersion());
        instance.setCharacters(parser.getCharacters());
        instance.setRootData(parser.getStills());
        instance.setNews(parser.getNews());
        instance.setStartupGuides(parser.getStartupGuides());
        instance.setFaqs(parser.getFaqs());
        instance.setLastNameNgWords(parser.getLastNames());
        instance.setFirstNameNgWords(parser.getFirstNames());
    }

    /**
     * Builds the instance if needed and fills it from metadata JSON once an archive has been
     * unpacked. On later starts it replays stored user data and begins the load. On the first
     * start it hands control to the activity instead, which must then be a MyPageActivity because
     * of the cast, and no load starts here.
     */
    public synchronized static void createInstance(JSONObject pJson, BaseActivity pActivity) {
        if (instance == null) {
            instance = new LoadDataManager();
        }

        applyMetaJson(pJson);

        // Recorded on the activity before the first-start check, so it happens on both paths.
        pActivity.markTarUnpacked();
        if (!pActivity.isFirstStarting()) {
            pActivity.getConfig().logDebug("LoadDataManager", "LoadDataManager.createInstance()：Tar_初回以外");
            // 初回起動時以外
            // ユーザ情報取得 ⇒ データ読込開始
            loadUserData(pActivity.getAppBean().getAuthCode());
            instance.startLoad(pActivity);
        } else {
            pActivity.getConfig().logDebug("LoadDataManager", "LoadDataManager.createInstance()：Tar_初回");
            // 初回起動時
            ((MyPageActivity) pActivity).decideNextScreen();
        }
    }

    /**
     * インスタンスを返却 (外部から呼び出すAPI)
     *
     * @return 自インスタンス
     */
    public synchronized static LoadDataManager getInstance() {
        // インスタンスの生成
        if (instance == null) {
            // getInstance, createInstance and loadMetaData are all synchronized on the class, so
            // two of them cannot build two instances at once. reset and applyMetaJson are not
            // synchronized.
            instance = new LoadDataManager();
        }

        return instance;
    }

    /**
     * 保存済みのユーザ情報読込
     *
     * @param pAuthCode 認証コード
     */
    public static void loadUserData(final String pAuthCode) {
        try {
            // The user data is stored under the auth code and the sync API path. Null or empty
            // data is skipped by isNotEmpty, so nothing is applied when no sync has been saved.
            String data = DatabaseManager.getInstance().getUserdataValue(pAuthCode, "r2/user_data/sync/");
            Log.d("LoadDataManager", "userData : " + data);

            if (StringUtils.isNotEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                // The UserDataSync object is not kept, so whatever it does with the JSON happens
                // in its constructor. A parse failure is ignored and leaves the user data
                // unapplied.
                new UserDataSync(HttpStatus.SC_OK, obj, pAuthCode);
            }
        } catch (JSONException ignore) {
        }
    }

    /**
     * 1なら"true"、それ以外は"false"を返却
     */
    private String toBooleanString(int pStatus) {
        // Example: 1 gives "true", while 0, 2 or -1 give "false".
        return (1 == pStatus) ? "true" : "false";
    }

    /**
     * 一時データをクリア
     */
    final void clearTmpData() {
        // Only the staging fields are cleared; the live data stays as it was.
        mTmpAppId = null;
        mTmpVersion = null;
        mTmpCategories = null;
        mTmpRootData = null;
        mTmpNews = null;
        mTmpStartupGuides = null;
        mTmpFaqs = null;
        mTmpLastNameNgWords = null;
        mTmpFirstNameNgWords = null;
    }

    /**
     * 一時データを本データへ反映
     */
    final void applyTmpData() {
        // Null staging values are copied as well, so applying after clearTmpData leaves the live
        // fields null rather than empty.
        setAppId(mTmpAppId);
        setVersion(mTmpVersion);
        setCharacters(mTmpCategories);
        setRootData(mTmpRootData);
        setNews(mTmpNews);
        setStartupGuides(mTmpStartupGuides);
        setFaqs(mTmpFaqs);
        setLastNameNgWords(mTmpLastNameNgWords);
        setFirstNameNgWords(mTmpFirstNameNgWords);
    }

    /**
     * メタデータ取得を開始 (オフライン時はバージョン確認・リトライ・オフライン起動のいずれか)
     */
    final void requestMetaData() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Each call counts one connection attempt and stamps the time, whether or not the device
        // is online.
        prefs.incrementConnectTotal();
        prefs.updateTimestamp();
        // Offline, the checks run in this order. A stored version newer than the app blocks with
        // the update dialog. A reload only counts the offline attempt and stops. A first load
        // started offline shows the retry dialog. Otherwise the offline attempt is counted and the
        // app launches in offline mode.
        if (!SgpUtility.isNetworkConnected(mParent)) {
            // Example: a stored version of "15" against version code 14 shows the dialog even
            // without a network.
            if (isNewVersion(mVersion, mParent.getConfig().getVersionCode())) {
                showNewVersionDialog(mParent);
            } else if (mIsInitialLoad) {
                prefs.incrementOfflineCount();
            } else if (mIsNonNetwork) {
                SgpUtility.showDialog(mParent, new NonNetworkRetryListener(this), mNonNetworkMessage, null, mNonNetworkButtonList);
            } else {
                prefs.incrementOfflineCount();
                new OfflineLauncher().launch(mParent);
            }
        } else {
            // Online, the metadata result goes to mMetaDataCallback, and the flag passed is the
            // same negation that the download steps use.
            new MetaDataInfo(mParent).fetchMetaDataCurrentUser(mMetaDataCallback, !mIsInitialLoad);
        }
    }

    /**
     * First step of the download chain. Each step runs its task only when its staging data is
     * present, and otherwise calls the next step directly, so empty data skips straight along to
     * loadRootData and checkVersion.
     */
    final void loadCategoryData() {
        // The list is copied into a typed array so it can be passed as the task's varargs
        // parameter. Each listener continues the chain with the next step on
        // completion.
        if (mTmpCategories != null && mTmpCategories.size() != 0) {
            new ContentDownloadTask(mParent, !mIsInitialLoad, new CategoryDataListener(this))
                    .execute(Arrays.asList(mTmpCategories.toArray()).toArray(new CharacterItem[mTmpCategories.size()]));
        } else {
            // With no categories, the image and thumbnail steps also find none and fall through in
            // turn to loadNews.
            loadCategoryImages();
        }
    }

    final void loadCategoryImages() {
        if (mTmpCategories != null && mTmpCategories.size() != 0) {
            // The whole category list goes into one ContentList, so the task gets a single
            // argument.
            new DownloadTask(mParent, !mIsInitialLoad, new CategoryImagesListener(this))
                    .execute(new ContentList[]{new ContentList(mTmpCategories)});
        } else {
            loadCategoryThumbnails();
        }
    }

    final void loadCategoryThumbnails() {
        if (mTmpCategories != null && mTmpCategories.size() != 0) {
            // Uses the same single ContentList form as the image step.
            new AlbumVerifyTask(mParent, !mIsInitialLoad, new CategoryThumbnailsListener(this))
                    .execute(new ContentList[]{new ContentList(mTmpCategories)});
        } else {
            loadNews();
        }
    }

    final void loadNews() {
        if (mTmpNews != null && mTmpNews.size() != 0) {
            // News uses a downloader method with a listener rather than an executed task.
            new NewsDownloader(mParent).downloadForApp(new NewsListener(this), mTmpNews, !mIsInitialLoad);
        } else {
            loadFaqData();
        }
    }

    final void loadFaqData() {
        if (mTmpFaqs != null && mTmpFaqs.size() != 0) {
            new ButtonImageTask(mParent, !mIsInitialLoad, new FaqDataListener(this))
                    .execute(Arrays.asList(mTmpFaqs.toArray()).toArray(new FaqItem[mTmpFaqs.size()]));
        } else {
            // With no FAQs, the chain goes straight to the startup guide images.
            loadStartupGuideData();
        }
    }

    /**
     * The FAQ page step (FaqLoader), after the FAQ button images; it falls through to
     * loadStartupGuideData when there are no FAQ items, just like loadFaqData.
     */
    final void loadFaqs() {
        if (mTmpFaqs != null && mTmpFaqs.size() != 0) {
            new FaqLoader(mParent).load(new FaqListener(this), mTmpFaqs, !mIsInitialLoad);
        } else {
            loadStartupGuideData();
        }
    }

    final void loadStartupGuideData() {
        if (mTmpStartupGuides != null && mTmpStartupGuides.size() != 0) {
            // Startup guide button images, passed as a typed array in the same way as the
            // categories.
            new StartupImageTask(mParent, !mIsInitialLoad, new StartupGuideDataListener(this))
                    .execute(Arrays.asList(mTmpStartupGuides.toArray()).toArray(new StartupGuideItem[mTmpStartupGuides.size()]));
        } else {
            loadRootData();
        }
    }

    /**
     * The startup guide page step (StartupGuideContentsApi), after the guide button images; it
     * also falls through to loadRootData when the list is empty.
     */
    final void loadStartupGuides() {
        if (mTmpStartupGuides != null && mTmpStartupGuides.size() != 0) {
            new StartupGuideContentsApi(mParent).fetch(new StartupGuidesListener(this), mTmpStartupGuides, !mIsInitialLoad);
        } else {
            loadRootData();
        }
    }

    final void loadRootData() {
        // Without root data, the invitation image step is skipped and the chain goes to the final
        // version check.
        if (mTmpRootData == null) {
            checkVersion();
        } else {
            // The single Invitation is wrapped in a one-element array for the task.
            new InvitationImageTask(mParent, !mIsInitialLoad, new RootDataListener(this)).execute(new Invitation[]{mTmpRootData});
        }
    }

    final void syncUserData() {
        // Syncs using the saved credentials, with UserDataSyncListener receiving the result.
        new UserDataSyncer(mParent).syncWithSavedCredentials(new UserDataSyncListener(this), !mIsInitialLoad);
    }

    /**
     * ポップアップ表示 ⇒ 新バージョン確認 ⇒ ユーザデータ同期 の順に判定
     */
    final void checkVersion() {
        // A pending popup takes priority and PopupCloseListener gets control when it closes. In
        // that case, neither the version dialog nor the image load runs here.
        if (PopupUtil.hasPopup(mParent)) {
            PopupUtil.showPopup(mParent, new PopupCloseListener(this));
        } else if (isNewVersion(mVersion, mParent.getConfig().getVersionCode())) {
            // A newer server version stops the chain at the store dialog.
            showNewVersionDialog(mParent);
        } else {
            // The downloads go into the contents and the new metadata is saved and applied;
            // MetaDataListener then checks the new version and syncs the user data.
            ImageLoader.loadWithCallback(mParent, new MetaDataListener(this));
        }
    }

    final void sendConnectCount() {
        // The connection statistics string is sent under the key "connectCnt".
        String count = AppPreferences.getInstance().getConnectionStats();
        new UserStatusRegistrationApi(mParent.getApplicationContext()).register("connectCnt", count);
    }

    /**
     * インスタンスを破棄します (外部から呼び出すAPI)
     */
    public void reset() {
        // インスタンス
        instance = null;
    }

    public void setSceNames(String lastName, String firstName) {
        // The names go to SkipSettings first name first, the reverse of this method's own
        // parameter order.
        SkipSettings.getInstance().setNames(firstName, lastName);
    }

    /**
     * データ読込を開始
     *
     * @param pActivity 呼び出し元のActivity
     */
    public void startLoad(BaseActivity pActivity) {
        mParent = pActivity;
        // This only sets mIsNonNetwork and never clears it, so a flag left true by an earlier
        // offline start stays true until startReload.
        if (!SgpUtility.isNetworkConnected(mParent)) {
            mIsNonNetwork = true;
        }
        // With false here, the tasks receive true, and finishLoading goes on to build My Page on a
        // normal start.
        mIsInitialLoad = false;
        // The retry dialog text is loaded before requestMetaData, which may show the dialog at
        // once.
        mNonNetworkMessage = mParent.getConfig().getResourceString("SGP_MSG_ERR_NETWORK");
        mNonNetworkButtonList = new String[]{mParent.getConfig().getResourceString("SGP_CAPTION_RERTY")};
        requestMetaData();
    }

    /**
     * データ再読込を開始
     *
     * @param pActivity 呼び出し元のActivity
     */
    public void startReload(BaseActivity pActivity) {
        mParent = pActivity;
        // A reload clears the retry dialog state. Offline, requestMetaData's reload branch only
        // counts the attempt, so these nulls are never shown.
        mIsNonNetwork = false;
        mIsInitialLoad = true;
        mNonNetworkMessage = null;
        mNonNetworkButtonList = null;
        requestMetaData();
    }

    /**
     * 保持データを初期化
     */
    public void resetLoadDataManager() {
        // Resets the live fields and sets mVersion, mMetaDataJson and mAuthCode to null. The
        // staging fields, mParent and the flags keep their values.
        mAppId = null;
        mVersion = null;
        // Empty containers rather than nulls, so direct iteration in markEpisodeRead,
        // hasPendingTask and similar methods works on a fresh instance.
        mCategories = new ArrayList<>();
        mRootData = new Invitation();
        mNews = new ArrayList<>();
        mStartupGuides = new ArrayList<>();
        mFaqs = new ArrayList<>();
        mMetaDataJson = null;
        mAuthCode = null;
        mLastNameNgWords = new ArrayList<>();
        mFirstNameNgWords = new ArrayList<>();
    }

    /**
     * 新バージョン案内ダイアログを表示
     *
     * @param pActivity 表示するActivity
     */
    public void showNewVersionDialog(BaseActivity pActivity) {
        // The message comes from the config resources and the title is the app name.
        // StoreRedirectListener handles the dialog button.
        SgpConfig config = SgpConfig.getInstance(pActivity);
        String message = config.getResourceString("SGP_MSG_INFO_USE_NEW_VERSION");
        String title = config.getAppName();
        SgpUtility.createAlertDialog(pActivity, new StoreRedirectListener(this, pActivity), message, title).show();
    }

    /**
     * 指定バージョンが現在のバージョンコードより新しいかを返却
     *
     * @param pVersion 比較するバージョン
     * @param pCurrentVersionCode 現在のバージョンコード
     * @return true：新しい
     */
    public boolean isNewVersion(String pVersion, int pCurrentVersionCode) {
        boolean isNew = false;
        // Examples: "12" against code 11 is newer, and "11" against 11 is not. "1.2" fails to
        // parse and counts as not newer, and null is not newer.
        if (pVersion != null) {
            try {
                if (pCurrentVersionCode < Integer.parseInt(pVersion)) {
                    isNew = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return isNew;
    }

    /**
     * データ読込が完了したかを返却
     */
    public boolean isInitialized() {
        // initialized is static, so the answer is the same for every instance, including one
        // created after reset.
        return initialized;
    }

    /**
     * ゲーム内通知アイテムの未読拘束を解除 (外部から呼び出すAPI)
     *
     * @param pNewsId 対象ID
     */
    public void markNewsRead(String pNewsId) {
        // Every item with the id is updated, not only the first. pNewsId must be non-null because
        // equals is called on it.
        for (int i = 0; i < getNews().size(); i++) {
            if(pNewsId.equals(getNews().get(i).getContentId())) {
                // This writes through mNews directly. That matches getNews() here
                // because the list was just read as non-null during iteration.
                mNews.get(i).setReadendFlg(1);
            }
        }
    }

    /**
     * 姓の禁止ワードリストの代入
     *
     * @param pLastNameNgWords 対象のリスト
     */
    public void setLastNameNgWords(final List<String> pLastNameNgWords) {
        mLastNameNgWords = pLastNameNgWords;
    }

    /**
     * 名の禁止ワードリストの代入
     *
     * @param pFirstNameNgWords 対象のリスト
     */
    public void setFirstNameNgWords(final List<String> pFirstNameNgWords) {
        mFirstNameNgWords = pFirstNameNgWords;
    }

    /**
     * カテゴリ一覧データの代入
     *
     * @param pCategories 対象のリスト
     */
    public void setCharacters(List<CharacterItem> pCategories) {
        // Stored by reference, as in the other setters. A null is kept, and getCategories then
        // returns null.
        mCategories = pCategories;
    }

    /**
     * ルートデータの代入
     *
     * @param pRootData 対象のエンティティ
     */
    public void setRootData(Invitation pRootData){
        mRootData = pRootData;
    }

    /**
     * ゲーム内通知アイテムリストの代入
     *
     * @param pItemList 対象のリスト
     */
    public void setNews(List<NewsItem> pItemList) {
        mNews = pItemList;
    }

    /**
     * スタートアップガイド一覧データの代入
     *
     * @param pStartupGuides 対象のリスト
     */
    public void setStartupGuides(List<StartupGuideItem> pStartupGuides) {
        mStartupGuides = pStartupGuides;
    }

    /**
     * FAQデータリストの代入
     *
     * @param pFaqs 対象のリスト
     */
    public void setFaqs(List<FaqItem> pFaqs) {
        mFaqs = pFaqs;
    }

    /**
     * 「共通プロローグが利用されたかどうか」の代入
     *
     * @param pStatus 利用されたかどうか (1なら利用)
     */
    public void setCommonPrologue(int pStatus) {
        // Stored as the text "true" or "false" in the default preferences, which getCommonPrologue
        // reads back.
        AppPreferences.getInstance().putDefaultString("isCommonPrologue", toBooleanString(pStatus));
    }

    /**
     * 共通プロローグ利用状態を返却
     *
     * @return 共通プロローグ利用状態 （1：利用済、0：未利用）
     */
    public int getCommonPrologue() {
        final String isPrologue = AppPreferences.getInstance().getDefaultStringOr("isCommonPrologue", "false");
        // A missing key defaults to "false", giving 0. parseBoolean accepts "true" in any letter
        // case, giving 1.
        return (Boolean.parseBoolean(isPrologue)) ? 1 : 0;
    }

    /**
     * アプリIDの代入
     *
     * @param pId アプリID
     */
    public void setAppId(String pId) {
        mAppId = pId;
    }

    /**
     * バージョンの代入
     *
     * @param pVersion バージョン
     */
    public void setVersion(String pVersion) {
        mVersion = pVersion;
    }

    /**
     * カテゴリ一覧データを返却
     *
     * @return カテゴリ一覧データ
     */
    public List<CharacterItem> getCategories() {
        return mCategories;
    }

    /**
     * ルートデータを返却
     *
     * @return ルートデータ
     */
    public Invitation getRootData() {
        return mRootData;
    }

    /**
     * ゲーム内通知アイテムリストを返却
     *
     * @return ゲーム内通知アイテムリスト
     */
    public List<NewsItem> getNews() {
        // A null list yields a new empty list on each call, so writes to that returned list are
        // not kept.
        return mNews != null ? mNews : new ArrayList<NewsItem>();
    }

    /**
     * 通知アイテムの存在状態を確認
     *
     * @return true：フラグ付きのアイテムあり
     */
    public boolean hasFlaggedItem() {
        // Unlike the other getters, this iterates mNews directly, so it throws a
        // NullPointerException if setNews stored null.
        for (NewsItem item : mNews) {
            if (item.isFlagged()) {
                return true;
            }
        }

        return false;
    }

    /**
     * スタートアップガイド一覧データを返却
     *
     * @return スタートアップガイド一覧データ
     */
    public List<StartupGuideItem> getStartupGuides() {
        // Uses the same null default as getNews.
        return mStartupGuides != null ? mStartupGuides : new ArrayList<>();
    }

    /**
     * FAQのリスト一覧を返却
     *
     * @return FAQのリスト一覧
     */
    public List<FaqItem> getFaqs() {
        return mFaqs != null ? mFaqs : new ArrayList<>();
    }

    /**
     * 先頭のゲーム内通知アイテムの名前を返却
     *
     * @return 先頭アイテムの名前 (リストが空ならnull)
     */
    public String getFirstNewsTitle()  {
        // getNews never returns null, so only the emptiness check matters.
        return (getNews() != null && getNews().size() != 0) ? getNews().get(0).getTitle() : null;
    }

    /**
     * 指定ID のタイトル名を返却
     *
     * @param pId カテゴリID
     * @return カテゴリID に対応するタイトル名
     */
    public String getItemTitle(String pId){
        CharacterItem targetCategory = findItemById(pId);
        // findItemById returns a new CharacterItem for an unknown id instead of null, so in that
        // case this returns the name of that new item.
        return (targetCategory != null) ? targetCategory.getName() : null;
    }

    /**
     * カテゴリIDからカテゴリを取得 (不在の場合は空のカテゴリを返却)
     *
     * @param pId カテゴリID
     * @return カテゴリ
     */
    public CharacterItem findItemById(String pId) {
        for (CharacterItem item : getCategories()) {
            // The first category whose id equals pId wins. The category list must be non-null
            // because it is iterated directly.
            if (item.getId().equals(pId)) {
                return item;
            }
        }
        return new CharacterItem();
    }

    /**
     * カテゴリにチャプターが存在するかを返却
     *
     * @param pId カテゴリID
     * @return true：存在する
     */
    public boolean hasChapters(String pId) {
        CharacterItem item = findItemById(pId);
        // The item is never null here, so the result rests only on the size of its chapter list.
        return item != null && item.getChapters().size() > 0;
    }

    /**
     * カテゴリにプロローグの配信があるかを返却
     *
     * @param pId カテゴリID
     * @return true：配信あり
     */
    public boolean hasPrologue(String pId) {
        String path = findItemById(pId).getPrologueUrl();
        // A null or empty prologue URL both count as no prologue.
        return path != null && path.length() > 0;
    }

    /**
     * ゲーム内通知アイテムの値を返却
     *
     * @param pNewsId アイテムID
     * @return アイテムの値 (不在の場合は0)
     */
    public int getNewsReadendFlg(String pNewsId) {
        if(getNews() == null || getNews().size() == 0) {
            return 0;
        }

        // The first item with the id decides. A missing item returns 0, so it cannot be told apart
        // from an item whose flag is 0.
        for(final NewsItem item : getNews()) {
            if(item.getContentId().equals(pNewsId)) {
                return item.getReadendFlg();
            }
        }

        return 0;
    }

    /**
     * ニュースIDから現在のゲーム内通知アイテムを取得 (不在の場合はnull)
     *
     * @param pNewsId アイテムID
     * @return ゲーム内通知アイテム
     */
    public NewsItem findNewsDetail(String pNewsId) {
        for (NewsItem item : getNews()) {
            // Items without a content id are skipped rather than compared.
            if (item.getContentId() != null && item.getContentId().equals(pNewsId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 姓の禁止ワードリストを返却
     *
     * @return 姓の禁止ワードリスト
     */
    public List<String> getLastNameNgWords() {
        return mLastNameNgWords != null ? mLastNameNgWords : new ArrayList<>();
    }

    /**
     * 名の禁止ワードリストを返却
     *
     * @return 名の禁止ワードリスト
     */
    public List<String> getFirstNameNgWords() {
        return mFirstNameNgWords != null ? mFirstNameNgWords : new ArrayList<>();
    }

    /**
     * バージョンを返却
     *
     * @return バージョン
     */
    public String getCurrentVersion() {
        return mVersion;
    }

    /**
     * エピソードを既読にします (外部から呼び出すAPI)
     *
     * @param pEpisodeId エピソードID
     * @return true : 発見 false : 不在
     */
    public boolean markEpisodeRead(String pEpisodeId) {
        // 未読拘束の解除
        for(CharacterItem category : mCategories) {
            // Stops at the first matching episode, searching the categories in list order.
            List<Episode> episodes = category.getEpisodes();

            for(Episode episode : episodes) {
                if(episode.getId().equals(pEpisodeId)) {
                    episode.setReadendFlg(1);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * ストーリーリストの未読拘束を解除 (外部から呼び出すAPI)
     *
     * @param pEpisodeId エピソードID
     * @param pStillId 対象ID
     */
    public void markStillRead(String pEpisodeId, String pStillId) {
        Episode targetEpisode = findEpisode(pEpisodeId);
        // findEpisode returns null for an unknown id, so pEpisodeId must name an existing episode.
        if(targetEpisode.getStills() == null || targetEpisode.getStills().size() == 0) {
            // 空データ
            return;
        }

        List<ScenarioStillItem> scenarios = targetEpisode.getStills();

        for( ScenarioStillItem item : scenarios) {
            // All stills with the id in this episode get lockFlg 1, whereas markStillReadAny stops
            // at the first match.
            if(pStillId.equals(item.getStillId())) {
                item.setLockFlg(1);
            }
        }
    }

    /**
     * ストーリーリスト内のアイテムを全カテゴリから検索し、未読拘束の解除 を行います (外部から呼び出すAPI)
     *
     * @param pStillId 拘束を解除したいID
     * @return true : 発見 false : 不在
     */
    public boolean markStillReadAny(String pStillId) {
        for (final CharacterItem category : mCategories) {
            for (final Episode episode : category.getEpisodes()) {
                for (final ScenarioStillItem item : episode.getStills()) {
                    // Searches every category and episode, and marks only the first still found
                    // with the id.
                    if (item.getStillId().equals(pStillId)) {
                        item.setLockFlg(1);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * カテゴリに未読アイテムが存在するかを返却
     *
     * @param pId 対象ID
     * @return true：存在する、false：存在しない
     */
    public boolean hasUnreadContent(String pId) {
        for (CharacterItem category : mCategories) {
            // Only the category with the given id is checked. A still counts when it is not
            // unlocked but is read. An album item counts when isUnread, searched only in chapters
            // that report album items.
            if (category.getId().equals(pId)) {
                for (Episode episode : category.getEpisodes()) {
                    for (ScenarioStillItem item : episode.getStills()) {
                        // Example: a still with isUnlocked false and isRead true returns true at
                        // once, while one with both true is passed over.
                        if (!item.isUnlocked() && item.isRead()) {
                            return true;
                        }
                    }
                }
                for (Chapter arc : category.getChapters()) {
                    if (arc.hasAlbumItems()) {
                        for (AlbumItem subItem : arc.getAlbumItems()) {
                            if (subItem.isUnread()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public void finishLoading() {
        // Set through the static field, so every instance reports initialized from here on.
        this.initialized = true;

        // On the first start, records the download and moves on from InitialDataLoadActivity. If
        // the parent is a MyPageActivity instead, the failed cast falls back to buildPage.
        if (mParent.isFirstStarting()) {
            // 現在がTAR初回かどうか
            mParent.getConfig().logDebug("LoadDataManager", "初回起動の時：画面遷移「初回起動データ読込画面」");
            AppPreferences.getInstance().putDefaultString("pref_key_loading_data_downloaded", "true");
            try {
                ((InitialDataLoadActivity) mParent).startNextActivity();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                ((MyPageActivity) mParent).buildPage();
            }
        } else if (!mIsInitialLoad) {
            // A normal start records the download and builds My Page. A reload, where
            // mIsInitialLoad is true, changes no screen.
            mParent.getConfig().logDebug("LoadDataManager", "初回以外で再読込以外の時：画面遷移「マイページ」");
            AppPreferences.getInstance().putDefaultString("pref_key_loading_data_downloaded", "true");
            try {
                ((MyPageActivity) mParent).buildPage();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
        // mParent is released here, so startLoad or startReload must run again before another
        // finishLoading or any step that needs the parent.
        mParent = null;
    }

    /**
     * カテゴリーIDとプロローグIDからプロローグのモデルを取得
     *
     * @param pCategoryId カテゴリーID
     * @param pPrologueId プロローグID
     * @return プロローグのモデル
     */
    public Episode findCategory(String pCategoryId, String pPrologueId) {
        // getEpisodes never returns null, so an unknown category ends in an empty loop and a null
        // result.
        List<Episode> categoryItems = getEpisodes(pCategoryId);
        if (categoryItems != null) {
            for(Episode categoryItem : categoryItems) {
                String itemId = categoryItem.getId();
                if(itemId.equals(pPrologueId)) {
                    return categoryItem;
                }
            }
        }
        return null;
    }


    /**
     * カテゴリーIDとプロローグIDとストーリーIDからScenarioStillItemのモデルを取得
     *
     * @param pCategoryId カテゴリーID
     * @param pPrologueId プロローグID
     * @param pStillId ストーリーのID
     * @return ScenarioStillItemのモデル
     */
    public ScenarioStillItem findCategoryItem(String pCategoryId, String pPrologueId, String pStillId) {
        // An unknown category or episode yields an empty list, and so a null result.
        List<ScenarioStillItem> scenarioStillItems = getEpisodeStills(pCategoryId, pPrologueId);

        for(ScenarioStillItem scenarioStillItem : scenarioStillItems) {
            String itemId = scenarioStillItem.getStillId();
            if(itemId.equals(pStillId)) {
                return scenarioStillItem;
            }
        }
        return null;
    }

    /**
     * カテゴリーIDとプロローグIDからストーリーリストを取得
     *
     * @param pCategoryId カテゴリーID
     * @param pPrologueId プロローグID
     * @return ストーリーのリスト
     */
    public List<ScenarioStillItem> getEpisodeStills(String pCategoryId, String pPrologueId) {
        List<Episode> episodes = getEpisodes(pCategoryId);
        if (episodes != null) {
            for (Episode episode : episodes) {
                String itemId = episode.getId();
                if (itemId.equals(pPrologueId)) {
                    return episode.getStills();
                }
            }
        }

        return new ArrayList<>();
    }

    /**
     * カテゴリーIDとアークIDからチャプターのモデルを取得
     *
     * @param pCategoryId カテゴリーID
     * @param pChapterId チャプターID
     * @return チャプターのモデル
     */
    public Chapter findChapter(String pCategoryId, String pChapterId) {
        List<Chapter> arcItems = getChapters(pCategoryId);
        if (arcItems != null) {
            for(Chapter arcItem : arcItems) {
                String itemId = arcItem.getId();
                if (itemId.equals(pChapterId)) {
                    return arcItem;
                }
            }
        }
        return null;
    }

    /**
     * カテゴリーIDとアークIDとアークアイテムIDからAlbumItemのモデルを取得
     *
     * @param pCategoryId カテゴリーID
     * @param pChapterId チャプターID
     * @param pAlbumId アルバムID
     * @return AlbumItemのモデル
     */
    public AlbumItem findAlbum(String pCategoryId, String pChapterId, String pAlbumId) {
        // getAlbums gives an empty list when the category or chapter is missing.
        List<AlbumItem> albumItems = getAlbums(pCategoryId, pChapterId);

        for(AlbumItem item : albumItems) {
            // The photo is matched by its still id.
            String itemId = item.getStillId();
            if(itemId.equals(pAlbumId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * アルバムリストからAlbumItemの表示状態を取得
     *
     * @param pCategoryId カテゴリーID
     * @param pChapterId チャプターID
     * @param pAlbumId アルバムID
     * @return AlbumItemの表示状態
     */
    public int getAlbumStatus(String pCategoryId, String pChapterId, String pAlbumId) {
        AlbumItem item = findAlbum(pCategoryId, pChapterId, pAlbumId);
        // A status of 0 also stands for not found, so it cannot be told apart from a stored status
        // of 0.
        int status = 0;
        if(item != null) {
            status = item.getStatus();
        }

        return status;
    }

    /**
     * チャプターリストからChapterの表示状態を取得
     *
     * @param pCategoryId カテゴリーID
     * @param pChapterId チャプターID
     * @return Chapterの表示状態
     */
    public int getChapterStatus(String pCategoryId, String pChapterId) {
        Chapter item = findChapter(pCategoryId, pChapterId);
        // As in getAlbumStatus, 0 covers both a missing chapter and a stored 0.
        int status = 0;
        if(item != null) {
            status = item.getStatus();
        }

        return status;
    }

    /**
     * ルートリストの件数を返却
     *
     * @return ルートリストの件数
     */
    public int getRootCount() {
        // Reads the stored Invitation directly, which resetLoadDataManager starts as a new
        // Invitation.
        return getRootData().getRootCount();
    }

    /**
     * Name of the first category in list order, or null when there are none.
     */
    public String getFirstCharacterName() {
        return (getCategories() != null && getCategories().size() != 0) ? getCategories().get(0).getName() : null;
    }

    /**
     * Content id of the first news item, or null for an empty list.
     */
    public String getFirstNewsId() {
        return (getNews() != null && getNews().size() != 0) ? getNews().get(0).getContentId() : null;
    }

    /**
     * 先頭のカテゴリのマイページ画像のファイル名を返却
     *
     * @return マイページ画像のファイル名 (リストが空ならnull)
     */
    public String getMyPageImageName() {
        return (getCategories() != null && getCategories().size() != 0) ? getCategories().get(0).getMyPageKeyName() : null;
    }

    /**
     * プロローグIDからプロローグのモデルを取得
     *
     * @param pPrologueId プロローグID
     * @return プロローグのモデル
     */
    public Episode findEpisode(String pPrologueId) {
        // Searches the categories in order and returns the first episode with the id, or null. If
        // ids repeat across categories, the earliest one wins.
        if(mCategories != null && mCategories.size() != 0) {
            for(int i = 0; i < mCategories.size(); i++) {
                for(int j = 0; j < mCategories.get(i).getEpisodes().size(); j++) {
                    Episode episodeItem = mCategories.get(i).getEpisodes().get(j);

                    String itemId = episodeItem.getId();
                    if(itemId.equals(pPrologueId)) {
                        return episodeItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * アークIDからチャプターのモデルを取得
     *
     * @param pChapterId アークID
     * @return チャプターのモデル
     */
    public Chapter findChapterById(String pChapterId) {
        // Same search as findEpisode, but over each category's chapters.
        if (mCategories != null && mCategories.size() != 0) {
            for (int i = 0; i < mCategories.size(); i++) {
                for (int j = 0; j < mCategories.get(i).getChapters().size(); j++) {
                    Chapter arcItem = mCategories.get(i).getChapters().get(j);

                    String itemId = arcItem.getId();
                    if (itemId.equals(pChapterId)) {
                        return arcItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * カテゴリーIDに対応するエピソードリストを取得
     *
     * @param pCategoryId カテゴリーID
     * @return エピソードのリスト
     */
    public List<Episode> getEpisodes(String pCategoryId) {
        // The first category with the id gives its episode list. An unknown id or an empty
        // category list gives a new empty list, never null.
        if(mCategories != null && mCategories.size() != 0) {
            for (CharacterItem item : mCategories) {
                String categoryId = item.getId();
                if (categoryId.equals(pCategoryId)) {
                    return item.getEpisodes();
                }
            }
        }


        return new ArrayList<>();
    }

    /**
     * カテゴリーIDに対応するチャプターリストを取得
     *
     * @param pCategoryId カテゴリーID
     * @return チャプターのリスト
     */
    public List<Chapter> getChapters(String pCategoryId) {
        // Same lookup as getEpisodes, returning the chapter list.
        if(mCategories != null && mCategories.size() != 0 ) {
            for (CharacterItem item : mCategories) {
                String categoryId = item.getId();
                if (categoryId.equals(pCategoryId)) {
                    return item.getChapters();
                }
            }
        }

        return new ArrayList<>();
    }

    /**
     * チャプターのアルバムを取得
     *
     * @param pCategoryId カテゴリーID
     * @param pChapterId チャプターID
     * @return アルバムのリスト
     */
    public List<AlbumItem> getAlbums(String pCategoryId, String pChapterId) {
        // Looks up the chapter by id inside the category's chapter list. If either id is missing,
        // the result is an empty list.
        List<Chapter> arcItems = getChapters(pCategoryId);
        if (arcItems != null) {
            for (Chapter arcItem : arcItems) {
                String arcId = arcItem.getId();
                if (arcId.equals(pChapterId)) {
                    return arcItem.getAlbumItems();
                }
            }
        }

        return new ArrayList<>();
    }

    /**
     * カテゴリーの全エピソードが完了済みかを返却
     *
     * @param pCategoryId カテゴリーID
     * @return true：全て完了済み (エピソードが無い場合はfalse)
     */
    public boolean isGroupComplete(String pCategoryId) {
        List<Episode> items = getEpisodes(pCategoryId);
        // Starts false, so an empty episode list stays false. The loop then ends true only if
        // every episode is read.
        boolean isAllCompleted = false;

        if(items!= null) {
            if(items.size() != 0)
            {
                for (Episode item : items) {
                    // Example: read, read gives true, while read, unread, read breaks at the
                    // second episode with false.
                    if(!item.isRead()) {
                        isAllCompleted = false;
                        break;
                    } else {
                        isAllCompleted = true;
                    }
                }
            }
        }

        return isAllCompleted;
    }

    /**
     * 招待リストから招待情報を取得
     *
     * @param pInviteId 招待コードID
     * @return 招待コードモデル
     */
    public InviteInfo findInviteInfo(String pInviteId) {
        // Searches the main invite list and returns the first match or null.
        List<InviteInfo> list = getRootData().getInviteInfos();
        for (InviteInfo info : list) {
            if (info.getId().equals(pInviteId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same id search as findInviteInfo, over the sub invite list.
     */
    public InviteInfo findSubInviteInfo(String pInviteId) {
        List<InviteInfo> list = getRootData().getSubInviteInfos();
        for (InviteInfo info : list) {
            if (info.getId().equals(pInviteId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 情報データの更新フラグを取得
     *
     * @return 未読あり、なしどちらか
     */
    public boolean hasPendingRootTask() {
        // 招待コードリストをチェック
        for (InviteInfo item : getRootData().getInviteInfos()) {
            // An invite counts as pending when it is not locked and still unread, in either list.
            if ((item.isLocked() == false) && (item.isUnread() == true)) {
                return true;
            }
        }

        for (InviteInfo item : getRootData().getSubInviteInfos()) {
            if ((item.isLocked() == false) && (item.isUnread() == true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * アークの更新フラグを取得
     *
     * @return 未読あり、なしどちらか
     */
    public boolean hasPendingTask() {
        // Checks every category's stills and album items by the rules of hasUnreadContent, then
        // the invite lists as in hasPendingRootTask. The first hit returns true.
        for(CharacterItem item : mCategories) {
            // ストーリーアイテムを未読をチェック
            List<Episode> categoryItems = item.getEpisodes();
            for (Episode categoryItem : categoryItems) {
                for (ScenarioStillItem scenarioItem : categoryItem.getStills()) {
                    if ((scenarioItem.isUnlocked() == false) && (scenarioItem.isRead() == true)) {
                        return true;
                    }
                }
            }

            for (Chapter subItem : item.getChapters()) {
                if (subItem.hasAlbumItems()) {
                    // アルバムアイテムを未読をチェック
                    for(AlbumItem albumItem : subItem.getAlbumItems()) {
                        if(albumItem.isUnread()) {
                            return true;
                        }
                    }
                }
            }
        }

        // 招待コードリストをチェック
        for (InviteInfo item : getRootData().getInviteInfos()) {
            if ((item.isLocked() == false) && (item.isUnread() == true)) {
                return true;
            }
        }

        for (InviteInfo item : getRootData().getSubInviteInfos()) {
            if ((item.isLocked() == false) && (item.isUnread() == true)) {
                return true;
            }
        }

        return false;
    }
};

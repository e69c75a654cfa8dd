/*
 * Downloads one album's content file from the server and installs it under the album directory on
 * external storage, reporting a numeric status, a saved path and the album id to a
 * DownloadListener. startDownload resolves the temp and album directories, reads the chapter's
 * size and update time, and returns early with status 803, 0 or 800 when the latest copy already
 * exists, there is no network, or space is short. Otherwise a DownloadTask posts the album id with
 * credentials, streams a 200 response into the temp directory, checks its length against the
 * expected size and moves it into place with moveToAlbum. The directories, progress dialog and
 * savedPath of the outer instance are shared with the task.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.constant.PathConstants;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.StorageUtils;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.ui.DialogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 画像集ダウンロード
 * 
 */
public class PhotoAlbumDownloader {
    //アクティビティ
    private SgpBaseActivity activity = null;
    //SGPコンフィグ
    private SgpConfig config = null;
    //SGPアプリケーション情報
    private SgpAppBean appBean = null;
    //ダウンロード一時保存ディレクトリ
    private String tempDirectory;
    //ダウンロードコンテンツ保存ディレクトリ
    private String albumDirectory;
    //プログレスダイアログ
    private ProgressDialog progressDialog;
    //ファイルサイズ
    private long fileSize;
    //更新日時
    private long updateTime;
    //保存先ファイルパス
    private String savedPath;
    //リスナー
    private DownloadListener listener = null;

    /**
     * コンストラクタ
     * @param activity アクティビティ
     * @param listener 完了後に呼び出すリスナー
     */
    public PhotoAlbumDownloader(SgpBaseActivity activity, DownloadListener listener) {
        // The app bean supplies the SD card path used for the directories and the auth code sent
        // with the download request.
        this.activity = activity;
        this.config = SgpConfig.getInstance(activity);
        this.appBean = SgpAppBean.getInstance(activity);
        this.listener = listener;
    }

    /**
     * コンテンツの移動
     * @param id コンテンツID
     * @param update 更新日時
     */
    private void moveToAlbum(String id,long update){

        // The temp file and the final file both take the album id as their name, so the temp copy
        // written by doInBackground is found here by id alone.
        File source = new File(tempDirectory,id);
        //保存先ディレクトリ
        File target = new File(albumDirectory);
        if(!target.exists()){
            target.mkdirs();
        }
        //保存先ファイル
        
        File output = new File(target,id);
        //保存
        ImageLoader.copyFile(source, output, activity);
        //データベースに保存
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.saveDownloadModified(id, update);

        // onPostExecute passes this path to the listener on status 200; the field keeps the value
        // from the most recent successful move.
        savedPath = output.getAbsolutePath();
    }
    
    /**
     * ダウンロード開始
     * @param albumId 画像集ID
     */
    public synchronized void startDownload(String albumId) {
        //SDカードのパス
        String sdCard = appBean.getSdCardPath() + "/";
        config.logDebug("PhotoAlbumDownloadApi", "getSDCardPath: " + sdCard);

        //一時保存ディレクトリ
        tempDirectory = sdCard + activity.getPackageName() + PathConstants.TEMP_DIRECTORY;
        
        //コンテンツの保存先ディレクトリ
        albumDirectory = sdCard + activity.getPackageName() + PathConstants.ALBUM_DIRECTORY;
        // 画像集を取得する
        Chapter chapter = LoadDataManager.getInstance().findChapterById(albumId);

        // These two fields belong to the instance; each task copies them when it is created, so
        // its size check and moveToAlbum read its own album's values.
        updateTime = chapter.getSqliteUpdated();
        fileSize = chapter.getSqliteSize();

        //既に最新のコンテンツが存在するか
        boolean hasSame = ImageLoader.hasLatestContent(activity, albumDirectory, albumId, updateTime);
        // When the album directory already holds this id's content for the same update time, the
        // listener gets 803 and the directory string joined directly to the id, and nothing is
        // downloaded.
        if (hasSame) {
            String path = albumDirectory+albumId;
            if(listener!=null){
                listener.onResult(803,path,albumId);
            }
            return;
        }

        //ネットワークが接続されていない場合
        boolean isNetworkAvailable = SgpUtility.isNetworkConnected(activity);
        // With no network a message is shown and the listener gets status 0 with a null path.
        if (!isNetworkAvailable) {
            SgpUtility.showMessage(activity, config.getResourceString("SGP_MSG_ERR_NETWORK"));
            if(listener!=null)listener.onResult(0,null,albumId);
            return;
        }

        //ストレージに空き容量がない場合
        boolean hasCapacity = StorageUtils.hasSpace(fileSize, sdCard);
        // The expected size is checked against the SD card before any request; a shortage shows a
        // message with the card path and its available megabytes, and the listener gets 800.
        if (!hasCapacity) {
            String msg = String.format(config.getResourceString("storage_not_capacity"), sdCard,StorageUtils.getAvailableMegabytes(sdCard));
            SgpUtility.showMessage(activity, msg);
            if(listener!=null)listener.onResult(800,null,albumId);
            return;
        }

        //ダウンロード処理を開始する
        DownloadTask downloadTask = new DownloadTask();
        // Only the album id is passed; the directories are read from the outer instance, and
        // updateTime and fileSize are copied into the task.
        downloadTask.execute(albumId);
    }

    /******************************    ダウンロード非同期処理     ******************************/
    class DownloadTask extends AsyncTask<String, Integer, Integer> {
        //画像集ID
        private String id;
        //ファイルサイズと更新日時(このタスクの画像集のもの)
        private final long fileSize = PhotoAlbumDownloader.this.fileSize;
        private final long updateTime = PhotoAlbumDownloader.this.updateTime;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //プログレスダイアログ
            if (progressDialog == null && activity != null) {
                String title = config.getResourceString("download_title");
                String msg = config.getResourceString("download_message");
                progressDialog = DialogHelper.createDownloadDialog(activity, title, msg, false);
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {


            // Returned codes: the HTTP status when no local check overrides it, 805 when freeing
            // space throws, 100 on cancel, 802 on size mismatch and 900 on any exception;
            // onPostExecute treats only 200 as success.
            int status = 0;

            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            HttpResponse response = null;
            AndroidHttpClient client = null;

            id = params[0];


            try {
                //リクエストデータ
                List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
                // Sent as a UTF-8 url-encoded POST body: the app identifier, the stored auth code
                // and the album id under the name aid.
                datas.add(new BasicNameValuePair("identifier", config.getIdentifier()));
                datas.add(new BasicNameValuePair("authCode", appBean.getAuthCode()));
                datas.add(new BasicNameValuePair("aid", id));

                //URL
                String url = config.getApiBaseUrl() + "album/get/";
                HttpPost request = new HttpPost(url);
                config.logDebug("PhotoAlbumDownloadApi", String.format("url: %s", url));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(datas, HTTP.UTF_8);
                request.setEntity(entity);
                config.logDebug("PhotoAlbumDownloadApi", String.format("data: %s", request.toString()));

                //ヘッダ情報
                client = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
                Collection<Header> headers = new ArrayList<Header>();
                Header header = new BasicHeader(config.getUserAgentHeaderName(),SgpUtility.getUserAgent(activity));
                headers.add(header);

                client.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);

                response = client.execute(request);
                // ステータスが取得できない場合は0として処理を続ける
                try {
                    // A missing status line leaves status 0, which is not 200, so the body is not
                    // saved and the listener sees a failure.
                    status = response.getStatusLine().getStatusCode();
                } catch (Exception e) {
                    config.logError("PhotoAlbumDownloadApi", e.getMessage());
                    status = 0;
                }

                config.logDebug("PhotoAlbumDownloadApi", "status: " + status);
                // HttpEntity reports a negative length when the server states none, and then the
                // free-space check below never triggers.
                long contentLength = response.getEntity().getContentLength();
                //コンテンツ保存ディレクトリ
                File albumDir = new File(albumDirectory);
                //ストレージ空き容量
                long freeStorage = StorageUtils.getAvailableBytes(appBean.getSdCardPath());
                
                // Requires free space of five times the reported length. Example: a 10,000,000
                // byte body needs 50,000,000 free bytes; with 40,000,000 free, the album directory
                // listing is sorted with FileTimeComparator and only its first file is deleted,
                // once, without checking the space again.
                if (contentLength * 5.0F > freeStorage) {
                    //ストレージ空き容量不足
                    File[] files = albumDir.listFiles();
                    try {
                        //並べ替えて先頭のファイルを削除
                        if (files != null && files.length != 0) {
                            Arrays.sort(files, new FileTimeComparator(this));
                            files[0].delete();
                        }
                    } catch (Exception e) {
                        config.logError("PhotoAlbumDownloadApi", e.getMessage());
                        // Only an exception while sorting or deleting gives 805; a delete() that
                        // returns false does not change the status.
                        status = 805;
                        return status;
                    }
                }
                //レスポンスステータスが正常の場合は一時ディレクトリにコンテンツの保存を行う
                if (progressDialog != null) {
                    // The maximum is 100 because published values are meant as percentages;
                    // onProgressUpdate adds each value to the current progress rather than setting
                    // it.
                    progressDialog.setMax(100);
                }
                // Any status other than 200 skips saving and is returned unchanged, so
                // onPostExecute shows the failure message and passes that status on.
                if (status == 200) {
                    //レスポンスからコンテンツをローカルに保存
                    in = new BufferedInputStream(response.getEntity().getContent(), 1024);
                    //一時保存ディレクトリ
                    File tempDir = new File(tempDirectory);
                    // An existing temp directory is deleted and recreated; File.delete does not
                    // remove a directory that still holds files, and the stream below opens with
                    // append false, so this id's file is overwritten either way.
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    } else {
                        tempDir.delete();
                        tempDir.mkdir();
                    }
                    //一時保存ファイル
                    File tempFile = new File(tempDirectory, id);
                    out = new BufferedOutputStream(new FileOutputStream(tempFile, false));

                    byte[] data = new byte[1024];
                    int count = -1;
                    int progress = 0;
                    while ((count = in.read(data)) > 0) {
                        out.write(data, 0, count);
                        publishProgress((int) (progress / (float) contentLength * 100));
                        // progress accumulates bytes read until it reaches one hundredth of the
                        // content length, then drops back to zero.
                        if (progress < (contentLength / (float) 100)) {
                            progress += count;
                        } else {
                            progress = 0;
                        }
                        // Cancellation is checked after each 1024-byte chunk; the early return
                        // still runs the finally block that closes the streams and client.
                        if (isCancelled()) {
                            status = 100;
                            return status;
                        }
                    }
                    out.flush();

                    // Compares the chapter's expected size, copied when the task was created, with
                    // the temp file's length after flush; only a match moves the file and keeps
                    // status 200.
                    boolean complete = ImageLoader.isSizeMatched(fileSize, tempFile.length());
                    if (complete) {
                        //正常にダウンロードされた場合
                        //コンテンツを最終の保存ディレクトリに移動
                        moveToAlbum(params[0], updateTime);
                    } else {
                        //正常にダウンロードされなかった場合
                        ImageLoader.deleteFile(params[0], tempDirectory);
                        // On a mismatch the temp file is removed and 802 replaces the 200.
                        status = 802;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                config.logError("PhotoAlbumDownloadApi", e.getMessage());
                status = 900;
                return status;
            } catch (IOException e) {
                config.logError("PhotoAlbumDownloadApi", e.getMessage());
                status = 900;
                return status;
            } catch (Exception e) {
                config.logError("PhotoAlbumDownloadApi", e.getMessage());
                status = 900;
                return status;
            } finally {
                // The finally block runs on every return above, including the 805, 100 and 900
                // exits, so closing the client and streams is attempted on each path.
                if(client != null)
                {
                    try {
                        client.close();
                    } catch (Exception e) {
                        config.logDebug("PhotoAlbumDownloadApi", e.getMessage());
                    }
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    config.logDebug("PhotoAlbumDownloadApi", e.getMessage());
                }
            }
            return status;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            //プログレスダイアログを更新する
            if (progressDialog != null) {
                progressDialog.setProgress(progressDialog.getProgress() + values[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            config.logDebug("PhotoAlbumDownloadApi", "ダウンロードステータス: " + result);

            DialogHelper.dismissProgress(progressDialog);
            // Clearing the shared field lets the next task create a fresh dialog in its
            // onPreExecute.
            progressDialog = null;
            if (result == 200) {
                //正常にダウンロードされた場合
                if(listener!=null)listener.onResult(result,savedPath,id);
            } else {
                //完了にダウンロードされなかった場合
                //エラーメッセージを表示する
                SgpUtility.showMessage(activity, config.getResourceString("download_failed"));
                // Non-200 results reach the listener with a null path and the id this task
                // downloaded.
                if(listener!=null)listener.onResult(result,null,id);
            }
            
        }
    }

    /**
     * ダウンロード完了リスナー
     */
    public interface DownloadListener{
        
        /**
         * status is either a result of the task or one of 803, 0 or 800 from startDownload; path
         * is non-null only for 200 and 803.
         */
        public void onResult(int status,String path,String id);
    }
}

/*
 * Network calls for the app's API server and for content downloads. postForm sends URL-encoded
 * form data to the configured API base URL and returns the response body with newlines removed,
 * storing the HTTP status in a field read through getStatusCode. downloadFile and
 * downloadFileAuthenticated fetch a file into a temp folder under the cache directory, skip the
 * request when ImageLoader already accepts a cached or temp copy, and succeed only when the size
 * check passes; the authenticated variant installs CredentialAuthenticator as the JVM-wide default
 * and then moves the file into the content cache. checkUrlAsync runs a status check on a
 * background task.
 */
package com.solrodex.smap.debug;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class NetworkHelper {

    //////////////////////////////////////////////
    // fields
    //////////////////////////////////////////////

    private Context context = null;
    /**
     * Taken from SgpConfig.getInstance in the constructor; provides the API base URL, the
     * user-agent header name and logging.
     */
    private SgpConfig config = null;
    /**
     * Status of the latest postForm; it is 0 until a response arrives and keeps its previous value
     * if a later call fails before the status is read.
     */
    private int statusCode;

    //////////////////////////////////////////////
    // interfaces
    //////////////////////////////////////////////

    public interface OnResultListener {

        /**
         * Receives true only when the checked URL answered 200 OK.
         */
        public void onResult(boolean result);
    }

    /////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////

    /**
     * コンストラクタ
     */
    public NetworkHelper(Context context) {

        // Also used to find the files and cache directories for downloads.
        this.context = context;

        this.config = SgpConfig.getInstance(this.context);

        this.statusCode = 0;
    }

    //////////////////////////////////////////////
    // functions
    //////////////////////////////////////////////

    public static void checkUrlAsync(Context context, String url, OnResultListener callback) {
        // Needs no NetworkHelper instance; the callback runs on the main thread once
        // UrlCheckTask's POST finishes.
        SgpConfig config = SgpConfig.getInstance(context);
        new UrlCheckTask(callback, url, config).execute();
    }


    /**
     * Meant to be read after postForm returns, so an HTTP error status can be told apart from an
     * empty body.
     */
    public int getStatusCode() {

        return statusCode;
    }


    /**
     * POST通信
     * (引数：データはKey・Value形式のリスト。)
     *
     * @return 取得したレスポンスのBODY。<br>
     * (BODYが取得できない場合は、nullを返す。)
     */
    public String postForm(String uri, ArrayList<NameValuePair> data) {

        // Stays null when the request fails with an IOException or the body cannot be read, so
        // callers get null rather than an empty string in those cases.
        String resultText = null;

        // URL
        String url = this.config.getApiBaseUrl() + uri;

        // The uri argument is appended to the base URL with no separator added.
        HttpPost httpPost = new HttpPost(url);

        config.logDebug("NetworkUtils", String.format("url: %s", url));

        // 通信データ
        if (data != null) {
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

                config.logDebug("NetworkUtils", String.format("data: %s", data.toString()));
            }
            catch (UnsupportedEncodingException ex) {
                config.logError("NetworkUtils", ex.getMessage());
            }
        }

        // HttpClientを生成
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));

        // The client is closed in finally, so each call builds and discards its own client.
        try {
            // ユーザーエージェントを指定
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, SgpUtility.getUserAgent(this.context));

            ArrayList<Header> headers = new ArrayList<Header>();
            // The user agent is sent twice: as the standard User-Agent parameter and as a default
            // header under the name configured in SgpConfig.
            headers.add(new BasicHeader(this.config.getUserAgentHeaderName(), SgpUtility.getUserAgent(this.context)));
            httpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);

            // HttpResponseを取得
            HttpResponse response = httpClient.execute(httpPost);

            // ステータスコード
            try {
                // Read inside its own try, so a missing status line leaves the previous statusCode
                // and the body is still read.
                this.statusCode = response.getStatusLine().getStatusCode();
            }
            catch (Exception ex) {
                config.logError("NetworkUtils", ex.getMessage());
            }

            config.logDebug("NetworkUtils", "status: " + this.statusCode);

            // BODY
            // (文字数が「2」で「[」から始まる場合は空にする。)
            try {
                // A null entity makes EntityUtils throw, which the catch below logs, leaving null.
                // A two-character body that starts with "[", such as "[]", becomes empty, while
                // "{}" is kept; the newline removal then turns "ok\n" into "ok" but keeps any
                // "\r".
                resultText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                if (resultText == null) {
                    resultText = "";
                }
                else if (resultText.length() == 2) {
                    if (resultText.startsWith("[")) {
                        resultText = "";
                    }
                }

                // 改行を除去
                resultText = resultText.replaceAll("\n", "");
            }
            catch (Exception ex) {
                config.logError("NetworkUtils", ex.getMessage());
            }
        }
        catch (IOException ex) {
            // Transport failures are logged at debug level, unlike the error-level logs elsewhere,
            // and the method returns null.
            config.logDebug("NetworkUtils", ex.getMessage());
        }
        finally {
            httpClient.close();
        }

        return resultText;
    }

    /** 通常ダウンロード */
    public boolean downloadFile(String saveurl, String name, long modified, long size) {

        // Disconnected in finally on every path, including the early returns inside the try.
        HttpURLConnection urlConnection = null;
        try {
            // When ImageLoader.hasCachedFile accepts the name and modified time in this folder,
            // the method returns true without opening a connection.
            final String CACHE_PATH = context.getFilesDir().getAbsolutePath() + "/content/";
            // Downloads always land here first; this method never moves them into CACHE_PATH.
            final String TEMP_PATH = context.getCacheDir().getAbsolutePath() + "/temp/";
            if(ImageLoader.hasCachedFile(name,  CACHE_PATH, modified)){
                //既にキャッシュで確認できるファイルが存在するならここで処理修了
                return true;
            }

            // REST呼び出し(ファイルダウンロード)
            URL url = new URL(saveurl);
            config.logDebug("NetworkUtils", String.format("url: %s", url.toString()));

            // リクエスト
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the custom-named user-agent header is sent; no standard User-Agent is set
            // explicitly here.
            urlConnection.setRequestProperty(this.config.getUserAgentHeaderName(), SgpUtility.getUserAgent(this.context));
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects( true );// リダイレクトを自動で従う
            urlConnection.connect();


            // ステータスコード
            int statusCode = 0;
            try {
                // If reading the code fails, it stays 0, which takes the non-200 branch and
                // returns false.
                statusCode = urlConnection.getResponseCode();
            }
            catch (Exception ex) {
                config.logError("NetworkUtils", ex.getMessage());
            }


            config.logDebug("NetworkUtils", String.format("status: %s", statusCode));

            // Only 200 continues; any other status returns false.
            if(statusCode == HttpURLConnection.HTTP_OK){

                //ダウンロード自体で必ずTEMPPATHへ一旦下DLし以降の処理はTEMPから行う
                boolean cache = ImageLoader.hasValidFile(name, TEMP_PATH, modified, size);
                // A temp file that ImageLoader already accepts for this modified time and size is
                // reused without reading the response body.
                if (cache) {
                    // キャッシュ
                    return true;
                }else{

                    // The result of mkdirs is not checked; if the folder is missing, opening the
                    // output file throws and the outer catch returns false.
                    File file = new File(TEMP_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    // The temp file is opened with append set to false, so an earlier file with
                    // the same name is overwritten.
                    inputStream = urlConnection.getInputStream();
                    //内部ストレージの一時パスへダウンロード
                    outputStream = new FileOutputStream(TEMP_PATH + name, false);
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read signals the end of the stream.
                        while ((len = inputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                        // バッファに残った情報をファイル出力させる
                        outputStream.flush();
                    } finally {
                        // A failure while closing is rethrown, reaches the outer IOException catch
                        // and makes the method return false.
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            throw e;
                        }
                    }
                    //容量チェック
                    File downloadedTempFile = new File(TEMP_PATH, name);
                    if (downloadedTempFile.exists() == false){
                        //ダウンロードされたtempFileが存在しない場合
                        return false;
                    }
                    // A size mismatch deletes the temp file, so a later call downloads again
                    // instead of finding the bad copy.
                    long length = downloadedTempFile.length();
                    boolean resultBool = ImageLoader.isSizeMatched(size,length);
                    if(resultBool){
                        //容量チェックを通過した場合
                        return true;
                    }else{
                        //容量チェックに失敗した場合は一時ファイルを削除
                        downloadedTempFile.delete();
                        return false;
                    }
                }
            }
            else {
                return false;
            }
        }
        catch (MalformedURLException ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        catch (ProtocolException ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        catch(IOException ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        catch(Exception ex) {
            // Any other exception, such as a null context when the paths are built, is logged and
            // the method returns false.
            config.logError("NetworkUtils", ex.getMessage());
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached only after an exception; every normal path returns inside the try.
        return false;
    }

    /** 認証付きダウンロード */
    public boolean downloadFileAuthenticated(String saveurl, String name, long modified, long size) {

        // Follows the same flow as downloadFile, with three differences: credentials come from
        // CredentialAuthenticator, no user-agent header is set, and a download that passes the
        // size check is moved into the content cache.
        HttpURLConnection urlConnection = null;

        try {
            final String CACHE_PATH = context.getFilesDir().getAbsolutePath() + "/content/";
            final String TEMP_PATH = context.getCacheDir().getAbsolutePath() + "/temp/";
            // ファイルが存在チェック(重複チェック)
            boolean cache = ImageLoader.hasCachedFile(name,  CACHE_PATH, modified);
            if (cache) {
                // キャッシュに存在するのでダウンロードは行わない
                return true;
            }


            // 認証処理
            Authenticator.setDefault( new CredentialAuthenticator( this ) );

            // URL
            URL url = new URL(saveurl);
            // Authenticator.setDefault is JVM-wide, so from this point any HttpURLConnection in
            // the process that meets an authentication challenge is given these credentials.
            config.logDebug("NetworkUtils", String.format("url: %s", url.toString()));

            // リクエスト
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);// リダイレクトを自動で従う
            urlConnection.connect();

            // ステータスコード
            int statusCode = 0;
            try {
                statusCode = urlConnection.getResponseCode();
            }
            catch (Exception ex) {
                config.logError("NetworkUtils", ex.getMessage());
            }

            config.logDebug("NetworkUtils", String.format("status: %s", statusCode));

            if(statusCode == HttpURLConnection.HTTP_OK){

                //ダウンロード自体で必ずTEMPPATHへ一旦下DLし以降の処理はTEMPから行う
                boolean temp = ImageLoader.hasValidFile(name, TEMP_PATH, modified, size);
                // An accepted temp file returns true here without being moved into the content
                // cache.
                if (temp) {
                    // キャッシュ
                    return true;
                }else{

                    File file = new File(TEMP_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    inputStream = urlConnection.getInputStream();
                    //内部ストレージの一時パスへダウンロード
                    outputStream = new FileOutputStream(TEMP_PATH + name, false);
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                        // バッファに残った情報をファイル出力させる
                        outputStream.flush();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            throw e;
                        }
                    }
                    //容量チェック
                    File downloadedTempFile = new File(TEMP_PATH, name);
                    if (downloadedTempFile.exists() == false){
                        //ダウンロードされたtempFileが存在しない場合
                        return false;
                    }
                    long length = downloadedTempFile.length();
                    boolean resultBool = ImageLoader.isSizeMatched(size, length);
                    // When the size matches, the result is whatever ImageLoader.moveToCache
                    // reports, so a failed move returns false even though the download itself
                    // succeeded.
                    if(resultBool == false){
                        //容量チェックに失敗した場合
                        downloadedTempFile.delete();
                        return false;
                    }else{
                        //cacheへの移動を行う

                        resultBool = ImageLoader.moveToCache(context, name, modified);
                        return resultBool;
                    }
                }
            }
            else {
                return false;
            }
        }
        catch (MalformedURLException ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        catch (ProtocolException ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        catch(IOException ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        catch(Exception ex) {
            config.logError("NetworkUtils", ex.getMessage());
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return false;
    }
}

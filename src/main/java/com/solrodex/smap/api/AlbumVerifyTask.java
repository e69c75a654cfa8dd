/*
 * Checks every sample file referenced by the chapters of a content list on a background thread and
 * reports the overall outcome to a VerifyListener. onPreExecute may show a progress dialog and
 * marks the task running. doInBackground walks each character's chapters, loads one item's fields
 * into shared instance fields through selectItemFields, and hands them to
 * NetworkHelper.downloadFile, stopping at the first false result. Whether the task completes or is
 * cancelled, showResult dismisses the dialog, clears the running flag and calls onSuccess or
 * onFailure.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.ui.DialogHelper;

import java.util.List;

/**
 * 画像集コンテンツ内の全ファイル検証タスク。
 * ＜説明＞
 * 画像集コンテンツ内の各ファイルを確認する
 * 
 */
public class AlbumVerifyTask extends AsyncTask< ContentList ,Object, Boolean >{
    //アクティビティ
    private Context context = null;
    //コンフィグ
    private SgpConfig config = null;
    //リスナー
    private VerifyListener listener = null;
    //プログレスダイアログ
    private ProgressDialog progressDialog;
    //実行中のときtrue
    private boolean running = false;
    //進捗を表示するか
    private boolean showProgress = false;
    
    /**
     * コンストラクタ
     */
    public AlbumVerifyTask(Context context,boolean showProgress,VerifyListener listener) {
        this.context = context;
        this.config = SgpConfig.getInstance(this.context);
        this.listener = listener;
        this.showProgress = showProgress;
    }
    
    /**
     * 判定対象項目
     * @see AlbumVerifyTask
     */
    public enum ItemType{
        /**
         * Sample is the only constant, so each chapter yields at most one file to check.
         */
        Sample,
    }
    
    /** 判定結果リスナー
     * 判定結果を受け取る。
     * @see AlbumVerifyTask
     */
    public interface VerifyListener{
        /** 
         * 成功。
         * @see AlbumVerifyTask
         */
        public void onSuccess();
        /** 
         * 失敗。
         * @see AlbumVerifyTask
         */
        public void onFailure();
    }
    
    /**
     * Scratch fields written by selectItemFields and read right after it in doInBackground; they
     * describe one file at a time, so the two calls must stay paired inside the loop.
     */
    private String fileName;
    private Long fileTime;
    private long fileSize;
    private String directory;
    /**
     * 画像集内のチェック対象項目を設定する。 
     * @param al 画像集オブジェクト
     * @param type チェック対象項目
     * @see AlbumVerifyTask
     */
    private void selectItemFields(Chapter al,ItemType type){
        // Resetting first means a type with no matching case leaves fileName null, which
        // doInBackground treats as nothing to check.
        fileName = null;
        fileTime = 0L;
        fileSize = 0L;
        directory= null;
        
        switch(type){
            case Sample:
                fileName = al.getSampleUrl();
                fileTime = al.getSampleUpdated();
                fileSize = al.getSampleSize();
                directory= al.getSampleKeyName();
                break;
        }
    }
    
    /**
     * バックグラウンド処理。
     * 画像集を取得し、その画像集コンテンツ内の各ファイルを確認する。
     * @param contentList 画像集のリスト
     * @see AlbumVerifyTask
     */
    @Override
    protected Boolean doInBackground(ContentList... contentList) {
        // Starts true, so an empty list, or chapters that all lack a sample URL, ends in
        // onSuccess.
        Boolean result = true;

        // ネットワーク情報
        NetworkHelper network = new NetworkHelper(context);
        // 画像集のリストを取得し、画像集オブジェクトごとにファイルを確認する
        List<CharacterItem> charaList = contentList[0].getContentTypes();

        ItemType[] types = ItemType.values();
        Chapter chapter;

        for (int i = 0; i < charaList.size(); i++) {
            CharacterItem item = charaList.get(i);
            if (item.getChapters() == null || item.getChapters().size() == 0) {
                continue;
            }

            List<Chapter> albumList = item.getChapters();

            for (int j = 0; j < albumList.size(); j++) {

                // Cancellation is checked once per chapter; after it each remaining character's
                // loop stops at its first chapter, so the method returns quickly with the current
                // result.
                if (isCancelled()){
                    break;
                }

                chapter = albumList.get(j);

                // A null entry ends the scan of this character's chapters, so later chapters of
                // the same character are not checked.
                if (chapter == null) {
                    break;
                }

                for (ItemType type : types) {
                    // 対象項目を分解する。
                    selectItemFields(chapter, type);

                    if (fileName == null) {
                        continue;
                    }

                    // 画像集コンテンツの検証
                    result = network.downloadFile(fileName, directory, fileTime, fileSize);

                    // Returning at the first false skips all remaining files. Example: with three
                    // chapters where the second fails, the third is never checked and the listener
                    // gets onFailure.
                    if (!result) {
                        return result;
                    }
                }
            }
        }

        return result;
    }    
    
    /**
     * 結果出力。
     * @param result バックグラウンド処理の保持処理結果。
     * @see AlbumVerifyTask
     */
    protected void showResult(Boolean result){
        // onPostExecute and onCancelled both route here, so the dialog is dismissed and the
        // listener called in either ending.
        super.onPostExecute(result);
        DialogHelper.dismissProgress(progressDialog);
        if(!result){
            running = false;
            
        }
        else{
            running = false;
        }
        if(result){
            if(listener!=null)listener.onSuccess();
        }
        else{
            if(listener!=null)listener.onFailure();
        }
    }

    /**
     * 画像集コンテンツ検証のキャンセルが明示的に行われた際に下位層から呼び出される。
     * @see AlbumVerifyTask
     * @see AsyncTask
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so its dialog and listener are finished here.
        showResult(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    /**
     * 画像集コンテンツ検証ダイアログの表示
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        running = true;
        
        // The dialog is created at most once per task instance and only when showProgress was
        // requested and a context exists; otherwise the task runs without any dialog.
        if (progressDialog == null && context != null && showProgress) {
            String msg = config.getResourceString("dialog_msg_album_image");
            progressDialog = DialogHelper.createProgressDialog(context, null, msg, false);
            progressDialog.show();
        }
    }
}

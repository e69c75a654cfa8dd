package com.solrodex.smap.debug;

import android.content.Context;
import android.os.AsyncTask;

/**
 * ImageLoader 内部用の非同期タスククラス。
 *
 * <p>ImageLoader.isReady() をバックグラウンドで実行し、
 * 結果を指定されたコールバックに通知する。</p>
 *
 * <p>このクラスは ImageLoader パッケージ内からのみ使用することを想定している。</p>
 */
class AsyncBooleanTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * コンテキスト。
     *
     * <p>isReady() の呼び出しに必要。</p>
     */
    private final Context context;

    /**
     * 非同期処理完了時に結果を受け取るコールバック。
     */
    private final ImageLoader.Callback callback;

    /**
     * 非同期タスクを生成する。
     *
     * @param appContext コンテキスト
     * @param callback 結果通知先
     */
    AsyncBooleanTask(Context appContext, ImageLoader.Callback callback) {
        this.context = appContext;
        this.callback = callback;
    }

    /**
     * バックグラウンドスレッドで ImageLoader が使用可能かを判定する。
     *
     * @param args 未使用
     *
     * @return 使用可能なら true、それ以外は false
     */
    @Override
    protected Boolean doInBackground(Void... args) {
        // Runs on a worker thread, so isReady must not touch views; the context kept here is
        // shared with that thread.
        return ImageLoader.isReady(context);
    }

    /**
     * 判定結果をコールバック経由で通知する。
     *
     * @param result 判定結果
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the UI thread. A null result from doInBackground would fail on unboxing if
        // onResult takes a primitive boolean.
        callback.onResult(result);
    }

}

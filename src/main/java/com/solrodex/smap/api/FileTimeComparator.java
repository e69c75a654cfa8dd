/*
 * Orders files by last-modified time, oldest first, so the first element after sorting is the
 * oldest file.
 */
package com.solrodex.smap.api;

import java.io.File;
import java.util.Comparator;

/**
 * 保存済みファイルを更新日時の古い順に並べる比較クラス
 *
 * <pre>
 * 画像集ダウンロードで空き容量が足りないとき、並べ替えた先頭(最も古いファイル)を削除するために使う。
 * </pre>
 */
class FileTimeComparator implements Comparator<File> {

	/**
	 * コンストラクタ
	 * @param task 並べ替えを行うダウンロード処理
	 */
	FileTimeComparator(PhotoAlbumDownloader.DownloadTask task) {
	}

	/**
	 * 更新日時の古いファイルを前にします。
	 */
	@Override
	public int compare(File lhs, File rhs) {
		long left = lhs.lastModified();
		long right = rhs.lastModified();
		// Comparing explicitly avoids casting a long difference to int, which could overflow.
		if (left < right) {
			return -1;
		} else if (left > right) {
			return 1;
		}
		return 0;
	}
}

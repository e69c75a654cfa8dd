/*
 * Downloads the outline and story files of each episode in the first content list on a background
 * thread, stopping at the first failed download. onPreExecute sets the running flag and may show a
 * progress dialog. doInBackground runs verifyAll. Both onPostExecute and onCancelled end in
 * finish, which dismisses the dialog, clears the flag and tells the listener the result.
 * loadContent fills shared fields that verifyAll reads right after each call.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.ui.DialogHelper;

public class DownloadTask extends AsyncTask {

	private Context context = null;
	private SgpConfig config = null;
	private boolean running = false;
	private boolean showDialog = false;

	private ProgressDialog progressDialog;

	private DownloadListener listener = null;

	private String filePath;
	private Long fileModified;
	private long fileSize;
	private String checksum;

	public enum ContentType {
		Outline,
		Story
	}

	/**
	 * The four fields are reset first, so a type with no switch case leaves filePath null and
	 * verifyAll skips it.
	 */
	private void loadContent(Episode episode, ContentType type) {

		this.filePath = null;
		this.fileModified = 0L;
		this.fileSize = 0L;
		this.checksum = null;

		switch (type) {
			case Outline:
				this.filePath = episode.getOutlineUrl();
				this.fileModified = episode.getOutlineUpdated();
				this.fileSize = episode.getOutlineSize();
				this.checksum = episode.getOutlineKeyName();
				break;
			case Story:
				this.filePath = episode.getStoryUrl();
				this.fileModified = episode.getStoryUpdated();
				this.fileSize = episode.getStorySize();
				this.checksum = episode.getStoryKeyName();
				break;
		}
	}

	public DownloadTask(Context context, boolean showDialog, DownloadListener listener) {
		this.context = context;
		this.config = SgpConfig.getInstance(this.context);

		this.listener = listener;
		this.showDialog = showDialog;
	}

	/**
	 * Only lists[0] is read. success starts true, so a list with no episodes returns true.
	 */
	protected Boolean verifyAll(ContentList... lists) {

		NetworkHelper helper = new NetworkHelper(context);

		boolean success = true;

		for(CharacterItem characterItem: lists[0].getContentTypes()) {

			if(characterItem.getEpisodes() != null && characterItem.getEpisodes().size() != 0) {
				for(Episode ep: characterItem.getEpisodes()) {
					// Once cancelled, break leaves this character's episodes, and each later
					// character breaks at its first episode, so no new download starts.
					if(!isCancelled()) {

						for(ContentType type : ContentType.values()) {

							loadContent(ep, type);

							if(this.filePath == null)
								continue;

							success = helper.downloadFile(this.filePath, this.checksum, this.fileModified.longValue(), this.fileSize);

							// The first failed download returns false at once; the remaining files
							// are not tried.
							if(!success) {
								return success;
							}
						}
						continue;
					}
					break;
				}
			}
		}

		return success;
	}

	/**
	 * Called on both the normal and the cancel path, so the dialog is dismissed and the listener,
	 * if set, hears exactly one result.
	 */
	protected void finish(Boolean result) {
		super.onPostExecute(result);

		DialogHelper.dismissProgress(progressDialog);

		running = false;

		if (result) {
			if(listener != null)
				listener.onSuccess();
		} else {
			if(listener != null)
				listener.onFailure();
		}
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return verifyAll((ContentList[]) objects);
	}

	@Override
	protected void onCancelled() {
		// onPostExecute is not called after a cancel, so its dialog and listener are finished here.
		super.onCancelled();
		finish(false);
	}

	@Override
	protected void onPostExecute(Object result) {
		finish((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.running = true;

		// The dialog is created only once per task, and only when a context is present and
		// showDialog is set.
		if (this.progressDialog == null && this.context != null && this.showDialog) {
			this.progressDialog = DialogHelper.createProgressDialog(this.context, null, config.getResourceString("dialog_msg_scenario_image"), false);
			this.progressDialog.show();
		}
	}

	public interface DownloadListener {
		void onSuccess();
		void onFailure();
	}
}

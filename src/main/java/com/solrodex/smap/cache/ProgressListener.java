package com.solrodex.smap.cache;

import com.solrodex.smap.api.SyncTask;
import com.solrodex.smap.debug.DataMigrator;

class ProgressListener implements SyncTask.SyncCallback {
	final LoadDataManager owner;
	ProgressListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.reportConnectCount();
		new DataMigrator().startMigration(owner.activity);
	}
	/**
	 * Error and success do the same work, so a failed sync still counts the connection and runs
	 * migration.
	 */
	@Override
	public void onError(int code) {
		owner.reportConnectCount();
		new DataMigrator().startMigration(owner.activity);
	}
}

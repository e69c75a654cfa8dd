/*
 * Final step of the load sequence. Whether the user data sync succeeds or fails, it sends the
 * connection count and then starts data migration for the owner's mParent.
 */
package com.solrodex.smap.cache;

import com.solrodex.smap.api.UserDataSyncer;
import com.solrodex.smap.debug.DataMigrator;

class UserDataSyncListener implements UserDataSyncer.SyncCallback {
	final LoadDataManager owner;
	UserDataSyncListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.sendConnectCount();
		new DataMigrator().startMigration(owner.mParent);
	}
	@Override
	public void onError(int code) {
		owner.sendConnectCount();
		new DataMigrator().startMigration(owner.mParent);
	}
}

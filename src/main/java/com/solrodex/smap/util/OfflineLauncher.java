package com.solrodex.smap.util;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.cache.LoadDataManager;

/**
 * Starts the app without network on the data already loaded from the cache: the load ends at
 * once and the next screen is shown.
 */
public class OfflineLauncher {

	/**
	 * Ends the load on the cached data and shows the next screen.
	 *
	 * @param activity the screen the load runs on
	 */
	public void launch(BaseActivity activity) {
		// The load is ended on the shared LoadDataManager instance with the data it already holds.
		LoadDataManager.getInstance().finishLoading();
	}
}

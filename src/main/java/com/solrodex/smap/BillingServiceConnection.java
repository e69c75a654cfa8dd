package com.solrodex.smap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.solrodex.smap.billing.BillingResult;

/**
 * Connection to the in-app billing service bound by BaseBillingActivity.startSetup.<br>
 * On connect it keeps the service in billingService, checks that billing API version 3 supports
 * the "inapp" type, marks setupDone and reports the result to the setup callback.
 */
class BillingServiceConnection implements ServiceConnection {

	/** 課金する画面 */
	final BaseBillingActivity billing;

	/** セットアップ完了のコールバック */
	private final BaseBillingActivity.SetupCallback listener;

	BillingServiceConnection(BaseBillingActivity b, BaseBillingActivity.SetupCallback l) {
		billing = b;
		listener = l;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		billing.logDebug("Billing service connected.");
		// The service is stored before the support check, even when that check fails; only
		// setupDone says whether billing may be used.
		billing.billingService = IInAppBillingService.Stub.asInterface(service);
		try {
			// API version 3, in-app item type.
			int response = billing.billingService.isBillingSupported(3, billing.getPackageName(), "inapp");
			// Any nonzero code is passed on unchanged as the setup failure, and setupDone stays
			// false.
			if (response != 0) {
				if (listener != null) {
					listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
				}
				return;
			}
		} catch (RemoteException e) {
			if (listener != null) {
				// -1001 marks a failed remote call, apart from the codes the service itself
				// returns.
				listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
			}
			return;
		}
		// Reached only when the support check returned 0.
		billing.setupDone = true;
		if (listener != null) {
			listener.onSetupFinished(new BillingResult(0, "Setup successful."));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		billing.logDebug("Billing service disconnected.");
		// Dropping the reference keeps later calls away from the disconnected service.
		billing.billingService = null;
	}
}

/*
 * Sets billingReady only for setup response 0 and logs every setup result; any other code leaves
 * billingReady as it was.
 */
package com.solrodex.smap;

import com.solrodex.smap.billing.BillingResult;

class SetupListener implements BaseBillingActivity.SetupCallback {
	final BaseBillingActivity billing;

	SetupListener(BaseBillingActivity b) { billing = b; }

	@Override
	public void onSetupFinished(BillingResult result) {
        if (result.getResponse() == 0) {
            billing.billingReady = true;
        }
        billing.logSetupResult(result.getResponse(), result.getMessage());
	}
}

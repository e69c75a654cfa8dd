/*
 * Clears saved preferences, then restarts through startStartActivityWith(message). It then closes
 * the activity's shared dialog and nulls the field so a later check finds nothing to close.
 */
package com.solrodex.smap;

import android.view.View;

class ConfirmAndRetryListener implements View.OnClickListener {
        final BaseActivity baseActivity;
        private final String message;

        ConfirmAndRetryListener(BaseActivity a, String m) { baseActivity = a; message = m; }

        @Override
        public void onClick(View v) {
            baseActivity.resetSavedPrefs();

            baseActivity.startStartActivityWith(message);

            if (baseActivity.dialog != null) {
                baseActivity.dialog.dismiss();
                baseActivity.dialog = null;
            }
        }
}

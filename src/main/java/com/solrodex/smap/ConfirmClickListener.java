/*
 * Restarts through startStartActivityWith(message) without clearing saved preferences, then
 * dismisses the activity's dialog and sets that field to null.
 */
package com.solrodex.smap;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
        final BaseActivity baseActivity;
        private final String message;

        ConfirmClickListener(BaseActivity a, String m) { baseActivity = a; message = m; }

        @Override
        public void onClick(View v) {
            baseActivity.startStartActivityWith(message);

            if (baseActivity.dialog != null) {
                baseActivity.dialog.dismiss();
                baseActivity.dialog = null;
            }
        }
}

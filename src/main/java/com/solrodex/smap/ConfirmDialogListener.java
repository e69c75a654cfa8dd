/*
 * Clears saved preferences and restarts with the message, then closes the dialog that was clicked
 * rather than the activity's dialog field.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
        final BaseActivity baseActivity;
        private final String message;

        ConfirmDialogListener(BaseActivity a, String m) { baseActivity = a; message = m; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            baseActivity.resetSavedPrefs();
            baseActivity.startStartActivityWith(message);

            dialog.dismiss();
        }
}

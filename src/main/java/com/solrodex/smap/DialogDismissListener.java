/*
 * Dialog button listener that closes the dialog it was clicked in and does nothing more to the
 * activity.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
        final BaseActivity activity;

        DialogDismissListener(BaseActivity a) { activity = a; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
}

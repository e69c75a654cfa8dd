/*
 * Dialog button listener whose click only closes the dialog it belongs to and leaves the activity
 * as it is.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
        final BaseActivity baseActivity;

        CancelDialogListener(BaseActivity a) { baseActivity = a; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
}

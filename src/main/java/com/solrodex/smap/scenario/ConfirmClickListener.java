/*
 * Dialog click handler that finishes the start activity once its common prologue is done, and
 * otherwise exits the whole app.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    ConfirmClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.isCommonPrologueDone())
            activity.finish();
        else
            activity.exitApp();
    }
}

/*
 * Dialog click handler that finishes the given StartActivity whenever it is clicked, whichever
 * button index arrives.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    ExitClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

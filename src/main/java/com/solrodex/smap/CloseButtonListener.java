/*
 * Closes the mail screen with the in_down and out_down animations; overridePendingTransition comes
 * right after finish so it replaces the default closing transition.
 */
package com.solrodex.smap;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
        final YouHaveGotMailActivity activity;

        CloseButtonListener(YouHaveGotMailActivity a) { activity = a; }

        @Override
        public void onClick(View v) {
            activity.finish();
            activity.overridePendingTransition(activity.resourceHelper.getIdentifier("in_down", "anim"),
                activity.resourceHelper.getIdentifier("out_down", "anim"));
        }
}

/*
 * Moves from the mail notice to the mailbox and forwards this screen's characterId extra. It
 * finishes the current StartActivity and this activity before starting MailBoxActivity. The cast
 * requires StartActivity.getCurrentActivity() to return a StartActivity.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.scenario.StartActivity;

class MailBoxNavigationListener implements View.OnClickListener {

    final YouHaveGotMailActivity activity;

    MailBoxNavigationListener(YouHaveGotMailActivity a) { 
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // メールBOX画面へ遷移
        Intent toMailBoxIntent = new Intent(activity.getApplicationContext(), MailBoxActivity.class);
        toMailBoxIntent.putExtra("characterId", activity.getIntent().getStringExtra("characterId"));

        //StartActivityを閉じる
        ((StartActivity)StartActivity.getCurrentActivity()).finish();
        activity.finish();
        activity.startActivity(toMailBoxIntent);
    }
}

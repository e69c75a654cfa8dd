/*
 * Opens the character detail screen for the activity's current characterId, passed as the
 * "characterId" extra. The intent is built with the application context but started from the
 * activity.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

//キャラ詳細へ
class CharacterDetailClickListener implements View.OnClickListener {
    final BuyStoryDetailActivity activity;

    CharacterDetailClickListener(BuyStoryDetailActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity.getApplicationContext(), CharacterDetailActivity.class);
        i.putExtra("characterId", activity.characterId);
        activity.startActivity(i);
    }
}

/*
 * Handles the result of registering a purchase on the story list screen. On success it shows a
 * confirmation, marks the bought episode as status 1 in the cached list and rebuilds the list
 * adapter. On failure it shows the purchase-failed message, and both paths close the progress
 * dialog.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.Episode;

import java.util.List;

//購入シュウリョウ
class BuyStoryRegistrationCallback implements PurchaseRegistApi.RegistrationCallback {
    final BuyStoryDetailActivity activity;

    BuyStoryRegistrationCallback(BuyStoryDetailActivity a) { activity = a; }

    @Override
    public void onRegistrationFinished(boolean result, String scenarioId) {
        activity.logDebug("onRegistFinished: result: " + result);

        if (result) {
            SgpUtility.showMessage(activity.context, activity.resourceHelper.getResourceString("dialog_msg_purchase_complete"));

            // リストのステータスを購入済にして表示しなおし
            List<Episode> episodes = LoadDataManager.getInstance().getEpisodes(activity.characterId);
            for (int i = 0; i < episodes.size(); i++) {
                Episode episode = episodes.get(i);
                // Stops at the first episode whose id matches; if none matches, the list is
                // redrawn unchanged.
                if (scenarioId.equals(episode.getId())) {
                    episode.setStatus(1);
                    break;
                }
            }

            activity.storyListView.setAdapter(activity.new StoryDetailAdapter(activity.context, activity.filterStories(episodes)));
        } else {
            activity.showPurchaseFailedMessage();
        }

        activity.dismissProgressDialog();
    }

}

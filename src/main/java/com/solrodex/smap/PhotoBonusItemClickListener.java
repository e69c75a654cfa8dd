/*
 * On a tap on a bonus photo that is not yet read, opens PhotoEnlargeActivity for it and then marks
 * it read. The view's tag holds the item's position, which indexes both the adapter's photos and
 * its chapter names.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.entity.InviteInfo;

/**
 * フォトボーナス項目クリック時動作<br>
 */
class PhotoBonusItemClickListener implements View.OnClickListener {
	final PhotoBonusActivity.PhotoBonusAdapter adapter;
	
	PhotoBonusItemClickListener(PhotoBonusActivity.PhotoBonusAdapter adapter_) {
		this.adapter = adapter_;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a decimal integer string; a non-numeric tag throws
		// NumberFormatException.
		InviteInfo item = adapter.photos.get(Integer.parseInt(v.getTag().toString()));
        // A tap on an item that is already read does nothing.
        if (item.isRead() == false) {
            Intent intent = new Intent(adapter.activity.getApplicationContext(), PhotoEnlargeActivity.class);
            intent.putExtra("photo_still_id", item.getId());
            
            // 招待者の項目であれば"inviter"、それ以外は"invitee"を渡す
			if (adapter.activity.inviterLabel.equals(adapter.chapterNames.get(Integer.parseInt(v.getTag().toString())))) {
            	intent.putExtra("still_type", "inviter");
            } else {
            	intent.putExtra("still_type", "invitee");
            }
			adapter.activity.startActivity(intent);
            item.setReadendFlg(1);
        }
	}
}

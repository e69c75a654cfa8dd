/*
 * Shows one character's detail image at full width, with the title filled with the character's
 * name. onCreate looks up the character by the "characterId" extra and passes it to showCharacter.
 * showCharacter reads the image from files/content/ by its key name. When that returns null, it
 * shows a progress layout and starts an ImageLoadTask to fetch the image from the character URL.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ImageLoadTask;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.CharacterItem;

/**
 * キャラクター詳細表示画面用のアクティビティクラス
 */
public class CharacterDetailActivity extends BaseActivity
{
	/**
	 * 表示するキャラクターアイテムを設定する
	 * @param item
	 */
	private void showCharacter(CharacterItem item){
		ImageView image = (ImageView)findViewById(resourceHelper.getIdentifier("iv_charaDetail", "id"));
		image.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		LinearLayout progress = (LinearLayout)findViewById(resourceHelper.getIdentifier("layout_detailProgress", "id"));
		Bitmap cImage = ImageLoader.loadBitmap(item.getCharacterKeyName(), new StringBuilder(getFilesDir().getAbsolutePath()).append("/content/").toString());
		if(cImage != null) {
			image.setImageBitmap(null);
			image.setImageBitmap(cImage);
			progress.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);

			Drawable ld = image.getDrawable();
			setImageLayout(image, ld, SgpUtility.getDisplayWidth(this));
		} else {
			//画像のデータがなければダウンロードする
			progress.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			try {
				// The URL is stored as the image's tag before the task starts. The task gets the
				// URL, key name, size and update time, with the last two passed as strings.
				image.setTag(item.getCharacterUrl());
				ImageLoadTask task;

				task = new ImageLoadTask(this, image, progress, null);
				task.execute(item.getCharacterUrl(), item.getCharacterKeyName(), String.valueOf(item.getCharacterSize()), String.valueOf(item.getCharacterUpdated()));
			} catch (Exception ex) {
				// If creating or starting the task throws, the progress layout is hidden and the
				// image view is shown again.
				progress.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}

			// This sizing runs right after the task is started, so it uses whatever drawable the
			// view holds at that moment.
			Drawable ld = image.getDrawable();
			setImageLayout(image, ld, SgpUtility.getDisplayWidth(CharacterDetailActivity.this));
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(resourceHelper.getLayoutId("character_detail_activity_layout"));

		Intent intent = getIntent();
		String cid = intent.getStringExtra("characterId");

		//キャッシュマネージャーからcidのキャラクターデータを取得
		CharacterItem ch = LoadDataManager.getInstance().findItemById(cid);

		setTitleText("page_title_character_detail", new String[] {
				ch.getName()
		});

		showCharacter(ch);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}

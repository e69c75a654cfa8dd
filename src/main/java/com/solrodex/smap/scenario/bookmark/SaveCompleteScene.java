/*
 * Full-screen confirmation that follows a bookmark save, with a message and one OK button, id 4,
 * centred on the display. When update sees that button selected, it starts a DropTransition on
 * itself and on the BookmarkScene that created it, closing both.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.api.BookmarkApi.BookmarkCallback;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.core.ScrollController;
import com.solrodex.smap.scenario.button.ImageButton;
import com.solrodex.smap.scenario.core.transition.DropTransition;
import com.solrodex.smap.scenario.core.view.ButtonGroup;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.Scene;

public class SaveCompleteScene extends Scene {

	private ButtonGroup buttons;
	private ScrollController background;

	private BookmarkScene parentScene = null;

	/**
	 * レスポンスを受け取るハンドラ
	 */
	BookmarkCallback listener = new SaveCompleteResponseHandler(this);
	
	/**
	 * init runs before parentScene is set; parentScene is read only in update.
	 */
	public SaveCompleteScene(BookmarkScene parentScene) {
		init();
		this.parentScene = parentScene;
	}

	public void init() {
		Bitmap btnBase = null;
		float height = PrefKeys.height;

		PrologueImageLoader loader = PrologueImageLoader.getInstance();

		// The button is created once, and btnBase is loaded only here to size and place it, while
		// refreshButtons reloads its images on every init.
		if (buttons == null) {
			buttons = new ButtonGroup();
			// The image is fitted to a third of getDisplayWidth() in width and to
			// getDisplayHeight() in height.
			btnBase = loader.loadFittedBitmap("commons/x00_01_btn_ok.png", AppPreferences.getInstance().getDisplayWidth()/3, AppPreferences.getInstance().getDisplayHeight());
			// Centres the button. Example: display width 720 and image width 240 gives 720/2 - 240/2 =
			// 240.
			int offsetX = AppPreferences.getInstance().getDisplayWidth()/2 - btnBase.getWidth() / 2;
			int offsetY= AppPreferences.getInstance().getDisplayHeight()/2 - btnBase.getHeight() / 2;
			buttons.addItem(4, new ImageButton(offsetX,offsetY, btnBase.getWidth(), btnBase.getHeight()));
		}

		refreshButtons();
		
				background = new ScrollController();
				// Both limits and the reset point are zero because height equals PrefKeys.height,
				// so nothing scrolls.
				background.setLimits(0,(int) (height - PrefKeys.height));
				background.setBounds(new Rect(0,72, PrefKeys.width,  PrefKeys.height - 108));
				background.reset(new PointF(0,height - PrefKeys.height));
	}

	@Override
	public void draw(CanvasRenderer renderer, PointF offsetRef) {
		int x = (int) offsetRef.x;
		int y = (int) offsetRef.y;
		Rect rect = new Rect(x, y, x + PrefKeys.width, y + PrefKeys.height);

		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Full alpha hides the bookmark scene beneath.
		paint.setAlpha(ALPHA_MAX);
		renderer.fillRect(rect, paint);
		
		// The text size is the display height divided by 27, for example 1080 gives 40, drawn a
		// quarter of the way down.
		renderer.drawCenteredText("Successfully saved.",
   			PrefKeys.width / 2 + x,
   			y+AppPreferences.getInstance().getDisplayHeight()/4,
   			null,0,1.0f * AppPreferences.getInstance().getDisplayHeight()/27);
		if (buttons != null) {
			buttons.draw(renderer, offsetRef);
		}
	}
	
	@Override
	public boolean update(CanvasRenderer renderer) {
		if(background != null){
			background.update(renderer, null);
		}
		if(buttons != null){
			buttons.update(renderer);
		}
		// buttons is read without a null check, so update must not run after release.
		if(buttons.getSelectedId()==4){
			pushNextScene();
			parentScene.pushNextScene();
		}
		return false;
	}

	/**
	 * 設定に合わせてボタンを更新する。
	 */
	protected void refreshButtons() {
		PrologueImageLoader loader = PrologueImageLoader.getInstance();
		ImageButton returnBtn = (ImageButton) buttons.findItem(4);
		
		// The OK image is loaded twice, once for each state.
		returnBtn.setImage(ImageButton.STATE_NORMAL, loader.loadFittedBitmap("commons/x00_01_btn_ok.png", AppPreferences.getInstance().getDisplayWidth()/3, AppPreferences.getInstance().getDisplayHeight()));
		returnBtn.setImage(ImageButton.STATE_DOWN, loader.loadFittedBitmap("commons/x00_01_btn_ok.png",AppPreferences.getInstance().getDisplayWidth()/3, AppPreferences.getInstance().getDisplayHeight()));
	}
	
	public void pushNextScene() {
		setTransition(new DropTransition(this));
	}


	@Override
	public boolean isSourceReady() {
		return true;
	}

	@Override
	public void release() {
		if (buttons != null) { 
			buttons.release();
			buttons = null;
		}
		System.gc();
	}

}

/*
 * Builds positioned text lines from the logged text and a scroll controller sized to them, then
 * draws the visible lines over a dimmed background with a close button on top. draw() turns the
 * scroller's offset into a per-line offset and skips lines outside the screen height. update()
 * feeds input to the scroller and the button group, and a press on the close button switches the
 * renderer to layer 1 and starts a DropTransition.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.core.ScrollController;
import com.solrodex.smap.scenario.button.ImageButton;
import com.solrodex.smap.scenario.core.transition.DropTransition;
import com.solrodex.smap.scenario.core.view.ButtonGroup;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.Scene;

import java.util.LinkedList;

/**
 * Scrolling page of text lines, built from the TEXT_LOG preference, with a single close button
 * (id 1).
 */
public class TextScrollScene extends Scene {
	
	protected LinkedList<TextLine> lines;
	private ButtonGroup buttonGroup;
	private float scale, rowHeight;
	/**
	 * scale is the display width over 640, rowHeight the width over 27, and lineGap 13 scaled
	 * pixels; a 640 width gives roughly 1, 23.7 and 13.
	 */
	private int lineGap;

	private ScrollController scroller;
	public TextScrollScene() {
		layout();
	}
	/**
	 * Lines and the scroller are rebuilt on every call, but the button group is only created while
	 * it is null.
	 */
	public void layout() {
		AppPreferences prefs = AppPreferences.getInstance();
		this.lines = new LinkedList<TextLine>();

		if (this.buttonGroup == null) {
			this.buttonGroup = new ButtonGroup();
			float scale = ((float)prefs.getDisplayWidth() * 1 / 640f);
			
			int w=(int) (scale * 31); 
			// Right-aligned with a 17-pixel scaled margin, e.g. width 1280 gives scale 2, w 62, x
			// = 1280 - 34 - 62 = 1184 and y 28.
			int x = prefs.getDisplayWidth() - (int) (scale * 17) - w;
					
			ImageButton button = new ImageButton(x,
					(int) (scale * 14) + 0, w,
					(int) (scale * 31));
			this.buttonGroup.addItem(1, button);
		}
		
		
		this.rowHeight = ((float)prefs.getDisplayWidth() * 1 / 27f);
		this.scale = ((float)AppPreferences.getInstance()
				.getDisplayWidth() * 1 / 640f);
		this.lineGap = (int) (13 * this.scale);
		
		this.initCloseButton();
		
		// replaceAll works on non-overlapping pairs, so "a\n\n\nb" becomes "a\n\nb" and splits
		// into "a", "" and "b"; trailing empty strings are dropped by split.
		String[] textStrings = prefs.getDefaultString(PrefKeys.TEXT_LOG).replaceAll("\n\n", "\n").split("\n");
		
		// two empty lines at the top
		for(int i= 0; i <= 1; i++){
			 // The two blank lines sit at one and two row heights without the gap.
			 this.addLine(1f*(i+1) * (this.rowHeight), ""); 
		}
		
		// Text line i starts at (i+1) row steps including the gap, e.g. at width 640 the first is
		// near 73 and the second near 110.
		for(int i = 1; i < textStrings.length+1; i++){
			this.addLine(1f*(i+1) * (this.rowHeight + this.lineGap), textStrings[i-1]); 
		}
		
		// Short content is padded to one screen, so the scroll limit becomes 0. Longer content
		// gets 108 extra pixels matching the bottom of the scroller bounds.
		float scrollHeight = this.lines.size() * (this.rowHeight + this.lineGap) + (int)(PrefKeys.height * 0.05);
		if(scrollHeight < PrefKeys.height - 108 * 1){
			scrollHeight = PrefKeys.height ;
		}else{
			scrollHeight += 108 * 1;
		}

		
		
		
		this.scroller = new ScrollController();
		this.scroller
				.setLimits(0, (int) (scrollHeight - PrefKeys.height));
		this.scroller.setBounds(new Rect(0, (int) (72 * 1), PrefKeys.width,
				(int) (PrefKeys.height - 108 * 1)));
		// The offset starts at the upper limit of the range set just above.
		this.scroller.reset(new PointF(0, (scrollHeight - PrefKeys.height)));
		
	}

	protected void addLine(float y, String t) {
		this.lines.add(new TextLine(y, t));
	}

	protected class TextLine {
		private String text;
		private float y;

		public TextLine(float y, String text) {
			this.text = text;
			this.y = y;
		}
		public void draw(CanvasRenderer c, int offset, int height,PointF to) {
			// Only lines strictly inside the window from offset to offset plus height are drawn.
			if (!(offset < this.y && this.y < offset + height)) {
				 return;
			}
			int x = (int)(16 * TextScrollScene.this.scale);
			String t = this.text;
			// The stored y is shifted by the scroll offset and the draw offset, then moved down
			// one row height.
			int y = (int) ((this.y - offset + to.y)) + (int)TextScrollScene.this.rowHeight;
			
			c.drawText(t, x, y, null, 0, TextScrollScene.this.rowHeight, false, AppPreferences.getInstance().getDisplayWidth() - x);
		}
	}

	@Override
	public void draw(CanvasRenderer c, PointF to) {

		int ox = (int)to.x;
		int oy = (int)to.y;
		
		PointF v = new PointF(to.x,to.y);
		Rect r = new Rect(ox,oy,PrefKeys.width + ox, PrefKeys.height + oy);
		Paint bgPaint = new Paint();
		bgPaint.setColor(0xff000000);
		bgPaint.setAlpha(Scene.ALPHA_THREE_QUARTER);
		c.fillRect(r, bgPaint);
		// The clip starts 20 pixels below the draw offset; restoreCanvas() below ends it before
		// the button is drawn.
		c.clipRect(new Rect(0, oy + 20, PrefKeys.width, PrefKeys.height)); 

		for (int i = 0; i < this.lines.size(); i++) {
				float _o = -1f * this.scroller.getOffset().y;
			this.lines.get(i).draw(c, (int)_o, PrefKeys.height, v);
		}
		c.restoreCanvas();
		
		
		if (this.buttonGroup != null) {
			this.buttonGroup.draw(c, to);
		}

	}

	@Override
	public boolean update(CanvasRenderer c) {
		if (this.scroller != null) {
			this.scroller.update(c, null);
		}
		
		if (this.buttonGroup != null) {
			this.buttonGroup.update(c);
		}
		
		// Id 1 is the close button added in layout().
		if (this.buttonGroup.getSelectedId() == 1) {
			c.setLayer(1);
			this.close();
		}
		
		return false;
	}


	protected void initCloseButton() {
		PrologueImageLoader loader = PrologueImageLoader.getInstance();
		// The cast requires item 1 to be an ImageButton, which layout() guarantees. Both states
		// use the same image.
		ImageButton button = (ImageButton) 
			this.buttonGroup.findItem(1);
		button.setImage(ImageButton.STATE_NORMAL, loader.loadAssetBitmapScaled(
				"commons/x00_01_close_android.png", this.scale));
		button.setImage(ImageButton.STATE_DOWN, loader.loadAssetBitmapScaled(
				"commons/x00_01_close_android.png", this.scale));
	}
	/**
	 * The close only takes effect through the transition.
	 */
	public void close() {
		this.setTransition(new DropTransition(this));
	}
	
	
		@Override
		public void releaseResources() {
			// The group is released and dropped; layout() would build a new one with its button.
			if (this.buttonGroup != null) {
				this.buttonGroup.release();
				this.buttonGroup = null;
			}
			System.gc();
		}	
		@Override
		public boolean isSourceReady() { 
			return true;
		}
	
}

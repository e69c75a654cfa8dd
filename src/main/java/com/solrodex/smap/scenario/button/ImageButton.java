/*
 * A button that draws one bitmap per state (normal, down, disabled) or, when no bitmap is
 * available, a coloured rectangle with the state's label. The state field only records enabled or
 * disabled: disabled both selects the disabled image and makes hitTest report no hit. drawAt
 * receives the state to draw and maps it to an image index.
 */
package com.solrodex.smap.scenario.button;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.scenario.core.view.CanvasRenderer;

public class ImageButton extends BaseButton {

	/**
	 * Indexed by the STATE_ constants, with STATE_MAX as the length; labels follow the same order.
	 */
	private Bitmap images[] = null;
	private String labels[] = null;
	/**
	 * setEnabled stores only NORMAL or DISABLED here, so this field never holds STATE_DOWN.
	 */
	private int state = STATE_NORMAL;
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_DOWN = 1;
	public static final int STATE_DISABLED = 2;
	public static final int STATE_MAX = 3;

	private static final String LABEL_NORMAL = "通常";
	private static final String LABEL_DOWN = "押下";
	private static final String LABEL_DISABLED = "不可";
	
	public ImageButton() {
		// Default 20x20 bounds at the origin, meant to be replaced by a later setBounds.
		setBounds(0, 0, 20, 20);
		initResources();
	}
	
	public ImageButton(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
		initResources();
	}
	
	public void initResources() {
		this.images = new Bitmap[STATE_MAX];
		this.labels = new String[]{LABEL_NORMAL,LABEL_DOWN,LABEL_DISABLED};
	}

	/**
	 * Unknown states are ignored, and passing null clears that state's image.
	 */
	public void setImage(int imageState, Bitmap image) {
		switch (imageState) {
		case STATE_NORMAL:
		case STATE_DOWN:
		case STATE_DISABLED:
			if (images[imageState] != null) {
				images[imageState] = null;
				System.gc();
			}
			images[imageState] = image;
			break;
		default:
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.solrodex.smap.scenario.core.button.BaseButton#drawAt(int, com.solrodex.smap.scenario.core.view.CanvasRenderer, android.graphics.PointF)
	 */
	@Override
	protected void drawAt(int requestedState, CanvasRenderer renderer,PointF offsetRef) {
		float offsetX = offsetRef == null ? 0 : offsetRef.x;
		float offsetY = offsetRef == null ? 0 : offsetRef.y;
		
		// When disabled, the DISABLED image is used whatever the requested state. Otherwise the
		// requested state is the array index and must be within 0..2.
		int imageState = (isEnabled() ? requestedState : STATE_DISABLED );
		// A missing image for the chosen state falls back to the normal image, for example a down
		// request with no down bitmap draws the normal one; the placeholder appears only when both
		// are missing.
		int stateForView = images[imageState] == null ? STATE_NORMAL : imageState;
		Paint placeholderPaint = new Paint();
		placeholderPaint.setColor(Color.RED);
		Rect rect = getBounds();
		// The offset is added before flooring, so fractional offsets shift the drawing by whole
		// pixels.
		int x = (int) Math.floor(rect.left + offsetX);
		int y = (int) Math.floor(rect.top + offsetY);
		int right = (int) Math.floor(rect.right + offsetX);
		int bottom = (int) Math.floor(rect.bottom + offsetY);
		
		if (images[stateForView] != null) {
			renderer.drawBitmap(images[stateForView], x, y, null);
		} else {
			// The placeholder colour follows imageState: blue for normal, red for down and gray
			// otherwise, with the white label drawn 20 pixels below the top.
			switch(imageState) {
			case STATE_NORMAL:
				placeholderPaint.setColor(Color.BLUE);
				break;
			case STATE_DOWN:
				placeholderPaint.setColor(Color.RED);
				break;
			default:
				placeholderPaint.setColor(Color.GRAY);
			}
			renderer.fillRect(new Rect(x, y, right, bottom), placeholderPaint);
			placeholderPaint.setColor(Color.WHITE);
			renderer.drawText(this.labels[imageState], x, y+20, placeholderPaint);
		}
	}

	public void setEnabled(boolean isEnabled) {
		state = isEnabled ? STATE_NORMAL : STATE_DISABLED;
	}
	
	public boolean isEnabled() {
		return state != STATE_DISABLED;
	}
	
	@Override
	protected boolean hitTest(float x, float y, PointF offsetRef) {
		// A disabled button never reports a hit, whatever its bounds.
		return isEnabled() ? super.hitTest(x, y, offsetRef) : false;  
	}

	@Override
	public boolean update(CanvasRenderer renderer) {
		return false;
	}

	@Override
	public void release() {
		// Only the images are cleared; the labels stay, and setImage still works afterwards.
		for (int i = 0; i < STATE_MAX; i++) images[i] = null;
	}


}

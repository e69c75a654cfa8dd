/*
 * Shows a list of choices as button rows that slide up into view, lets the player press and
 * release one, blinks it, then exposes its index, key text and mapped value. update() must run
 * before draw() shows any rows, because it creates the slide tween that draw() reads. update()
 * also turns touches into a press, hold and release sequence, testing against rows laid out the
 * same way draw() lays them out. A release over a row starts a confirming state with a 180-frame
 * blink tween. Only when that tween ends does getSelectedIndex() stop returning -1.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.Scene;

import java.util.LinkedHashMap;

/**
 * 選択肢シーン。
 */
public class ChoiceScene extends Scene {
	private static final Rect screenRect = new Rect(0, 0, PrefKeys.width, PrefKeys.height);
	/**
	 * Row height for spacing and hit testing comes from the unselected button bitmap, loaded once
	 * at class initialisation; rows span the full logical width.
	 */
	private static final Rect itemRect = new Rect(0, 0, PrefKeys.width, 
			PrologueImageLoader.getInstance().loadAssetBitmapFitted("commons/x00_01_btn_select_off_android.png").getHeight());
	private float textSize = 0.0f;
	private Bitmap normalImage = null;
	private Bitmap selectedImage = null;
	private LinkedHashMap<String, Integer> choices = new LinkedHashMap<String,Integer>();
	/**
	 * -1 means no row is pressed; otherwise an index into the choices map's iteration order.
	 */
	private int selectedIndex = -1;
	private int choiceValue = -1;
	private String choiceText = "";
	private boolean decided = false;
	/**
	 * confirming starts on a release over a row; decided only turns true once the blink tween
	 * started in that state has finished.
	 */
	private boolean confirming = false;
	private PointF  touchPoint = new PointF();
	private boolean touching = false;
	/**
	 * Touch state from the previous update(); comparing it with touching tells a new press, a hold
	 * and a release apart.
	 */
	private boolean wasTouching = false;
	/**
	 * Created on the first update(); until then draw() paints no rows.
	 */
	private com.solrodex.smap.scenario.core.Tween slideTimer = null;
	private boolean needsReset = false;
	private com.solrodex.smap.scenario.core.Tween blinkTimer = null;
	private Bitmap background = null;
	private int listTop = 0;
	private int itemGap = 0;
	private int bottomMargin = 0;
	
	/**
	 * 選択肢シーンを生成する。
	 */
	public ChoiceScene() {
		this.loadResources();
	}
	
	/**
	 * Scales the size by the logical width over 480, then returns the font's full bottom-to-top
	 * extent; draw() and update() both take a quarter of it as the row padding.
	 */
	private float measureTextHeight(float textSize) {
		float s = 1.0f * PrefKeys.width / 480 * textSize;
		Paint paint = new Paint();
		paint.setTextSize(s);
		return paint.getFontMetrics().bottom - paint.getFontMetrics().top;
	}
	
	/**
	 * リソースの一括ロードを実行する。
	 */
	public void loadResources() {
		this.needsReset = false;
		
		// 選択肢ボタン
		this.normalImage = PrologueImageLoader.getInstance()
				.loadAssetBitmapFitted("commons/x00_01_btn_select_off_android.png");
		this.selectedImage = PrologueImageLoader.getInstance()
				.loadAssetBitmapFitted("commons/x00_01_btn_select_on_android.png");
		
		this.textSize = (float)AppPreferences.getInstance()
				.getDisplayWidth() * 1 / 27f;
		
		int height = AppPreferences.getInstance().getDisplayHeight();
		
		// Values are scaled from a 960-high layout and rounded to nearest, e.g. a 1920 display
		// height gives 50 * 1920 / 960 + 0.5 = 100.5, stored as 100.
		this.listTop = (int) ((50f * height / 960) + 0.5);
		this.itemGap = (int) ((40f * height / 960) + 0.5);
		// Scaled from a 640-wide layout and truncated: a 640 display width gives 98.
		this.bottomMargin = (int) ( ((float)AppPreferences.getInstance()
				.getDisplayWidth() * 1 / 640 ) * 98);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(CanvasRenderer c, PointF to) {
		int top = this.listTop;
		
		int items   = this.choices.size();
		// Leftover height is split evenly above and below the list, e.g. logical height 960,
		// margin 98, listTop 50 give 812; three rows of 100 with gap 40 take 420, so top becomes
		// 50 + 196 = 246.
		int freeArea = (PrefKeys.height - this.bottomMargin) - this.listTop;
		int itemTotal = items * (this.itemGap + this.itemRect.bottom);
		if (freeArea > itemTotal) {
			top += ((freeArea - itemTotal) / 2);
		}
		
		long time = c.getTime();
		
		Paint paint = new Paint();
		c.drawBitmap(this.background, 240*3, 40*3, null);

		// The slide rect's top is added to every row, so the whole list moves with the tween
		// created in update().
		if(this.slideTimer != null){
			paint.setColor(0x00000000);
			paint.setAlpha(0);
			paint.setAntiAlias(true);
			
			RectF tmpF = this.slideTimer.getRect(time);
			
			c.getCanvas().drawRect(tmpF,paint);
			
			Paint textPaint = new Paint();
			textPaint.setColor(AppPreferences.getInstance().getScenarioChoices());
			textPaint.setAlpha(Scene.ALPHA_MAX);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(30.0f);
			textPaint.setTypeface(Typeface.SERIF);
			// Rows are drawn a quarter text height above their slot; update() subtracts the same
			// amount so touches match.
			int padding = (int) this.measureTextHeight(this.textSize) / 4;
			c.drawPlainText(""
					, this.screenRect.right / 2 - (int)textPaint.measureText("") / 2
					, (int) textPaint.getTextSize() + this.screenRect.top + (int)tmpF.top, textPaint);
			
			 int i = 0;

		     for (Object item : this.choices.keySet()) {
		    	 // while confirming, only the chosen item is drawn
		    	 if (this.confirming) {
		    		 if (i != this.selectedIndex) { i++; continue; }
		    	 }
		    	 
		    	 // The text position derives from this row y, so it stays 0 when normalImage is
		    	 // null.
		    	 int y = 0;
		         if (this.normalImage != null) {
		        	 if (!this.confirming && (i == this.selectedIndex)) {
		        		 y = top - padding + (this.itemGap + this.itemRect.bottom) * i + (int)tmpF.top;
		        		 c.drawBitmap(this.selectedImage, this.itemRect.left, y, textPaint);
		        	 } else {
		        		 y = top- padding  + (this.itemGap + this.itemRect.bottom) * i + (int)tmpF.top;
		        		 c.drawBitmap(this.normalImage, this.itemRect.left, y, textPaint);
		        	 }
		         }
		         
		         textPaint = new Paint();
		         textPaint.setColor(AppPreferences.getInstance().getScenarioChoices());
		         textPaint.setAlpha(Scene.ALPHA_MAX);
		         textPaint.setAntiAlias(true);
		         textPaint.setTypeface(Typeface.SERIF);
		         
		         boolean drawText = true;
		         if (this.confirming && this.blinkTimer != null) {
		        	 // The blink tween value divided by 30 picks a step; text shows on even steps
		        	 // and hides on odd ones, while the selected bitmap is drawn every frame.
		        	 int frame = this.blinkTimer.getRight(time) / 30;
		        	 drawText = (frame % 2 == 0) ? true : false;
		        	 
		        	c.drawBitmap(this.selectedImage, this.itemRect.left,
		        				 top - padding + (this.itemGap + this.itemRect.bottom) * i + (int)tmpF.top , textPaint);
		         }
		         
		         if (drawText) {
			         textPaint.setTextSize(this.textSize);
			         
			         // The regex matches a literal backslash followed by n in the key, not a
			         // newline character, so keys carry their own line breaks.
			         String[] _choiceTexts = item.toString().split("\\\\n");
			         AppPreferences pref =  AppPreferences.getInstance();
			         float offset = 0;
			         float p=0f;
			         for(int n =0; n<_choiceTexts.length; n++){
			        	 
			        	 // A single line sits lower in the row than the first of several, e.g. at
			        	 // width 640 the first line is 68 pixels down alone and 49 pixels down
			        	 // when more lines follow.
			        	 if(n == 0){
			        		 p = 1f * pref.getDisplayWidth()/9.4f;
			        		 if( _choiceTexts.length != 1 ){
			        			 p = 1f * pref.getDisplayWidth()/13f;
			        		 }
				        	 offset = 0;
			        	 }else if( n==1 ){
			        		 offset = 1f * pref.getDisplayWidth()/20f;
			        	 }
			        	 int x = AppPreferences.getInstance().getDisplayWidth() / 16;
			        	 c.drawText(_choiceTexts[n], x, (int)(y + p + offset ), textPaint, 0, this.textSize);
			        	 offset += (int)textPaint.getTextSize() + (int)textPaint.getTextSize()/4;
			         }
		         }
		         
		         i++;
		     }
			
		}
		
	}
	
	
	/**
	 * Keeps the caller's map itself; its iteration order fixes each row's index.
	 */
	public void setChoices(LinkedHashMap<String, Integer> choices) {
		this.choices = choices;
	}
	
	/**
	 * Edges count as hits, and the offsets shift the rect before comparing truncated touch
	 * coordinates.
	 */
	public boolean hitTest(Rect imageRect, PointF touchPoint, int _x, int _y) {
		return (imageRect.left   + _x <= (int)touchPoint.x &&
				imageRect.right  + _x >= (int)touchPoint.x &&
				imageRect.top    + _y <= (int)touchPoint.y &&
				imageRect.bottom + _y >= (int)touchPoint.y);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean update(final CanvasRenderer c) {
		int top = this.listTop;
	
		int items   = this.choices.size();
		int freeArea = (PrefKeys.height - this.bottomMargin) - this.listTop;
		int itemTotal = items * (this.itemGap + this.itemRect.bottom);
		if (freeArea > itemTotal) {
			top += ((freeArea - itemTotal) / 2);
		}
		// draw() puts each row a padding above its slot, so the rows are hit where they are drawn.
		top -= (int) this.measureTextHeight(this.textSize) / 4;
		long time = c.getTime();
		// Must be copied before the touch events below change touching.
		this.wasTouching = this.touching;
		
		int screenWidth  = c.getCanvas().getWidth();
		int screenHeight = c.getCanvas().getHeight();
		
		// The rect moves from one screen below to the screen itself over 10 frames, sized from the
		// canvas rather than the logical screen.
		if (this.slideTimer == null ) {
			this.slideTimer = new com.solrodex.smap.scenario.core.Tween();
			this.slideTimer.setTiming(time, com.solrodex.smap.scenario.core.Tween.framesToMillis(10L));
			this.slideTimer.setRects(new RectF(0, screenHeight, screenWidth, screenHeight * 2)
									,new RectF(0,            0, screenWidth, screenHeight));
		}

		// Touches are ignored while the list is still sliding in.
		if (this.slideTimer.isFinished(time)) {
			if (this.needsReset) {
				this.dispose();
			} else if (c.hasTouchStart()) {
				this.touching = true;
				// A start and end in the same update leave touching false, so wasTouching stays
				// false and no release is seen.
				if (c.hasTouchEnd()) { this.touching = false; }
			} else if (c.hasTouchEnd()) {
				this.touching = false;
			}
		}

		this.touchPoint = c.getTouchCurrent();
		

		if (this.confirming) {
			if (this.blinkTimer == null) {
				this.blinkTimer = new com.solrodex.smap.scenario.core.Tween();
				this.blinkTimer.setTiming(time, com.solrodex.smap.scenario.core.Tween.framesToMillis(180L));
				this.blinkTimer.setPositions(0, 180);
			}
			if (this.blinkTimer.isFinished(time)) {
				this.decided = true;
			}
		} else {
			// New press: selects the first row hit, or leaves the selection unchanged when none is
			// hit.
			if (!this.wasTouching && this.touching) {
				for (int i=0; i < this.choices.size(); i++) {
					if(this.hitTest(this.itemRect, this.touchPoint, 
								 0, (this.itemGap+this.itemRect.bottom) * i + top)) {
						this.selectedIndex = i;
						break;
					}
				}
			} else if (this.wasTouching && this.touching) {
				int previous = this.selectedIndex;
				// A touch that has left every row selects none.
				this.selectedIndex = -1;
				for (int i=0; i < this.choices.size(); i++) {
					if(this.hitTest(this.itemRect, this.touchPoint, 
								 0, (this.itemGap+this.itemRect.bottom) * i + top)) {
						this.selectedIndex = i;
						break;
					}
				}
				// Moving onto another row clears the selection, and once cleared it cannot come
				// back during the same touch: previous is -1, so any new hit differs and is reset
				// to -1.
				if (previous != this.selectedIndex) {
					this.selectedIndex = -1;
				}
			} else if (this.wasTouching && !this.touching && this.selectedIndex > -1) {
				// Release over a row: walks the keys to the selected index to fetch its text and
				// value, then starts confirming.
				int index = 0;
			    for (Object item : this.choices.keySet()) {
				    if (index == this.selectedIndex) {
				    	this.choiceValue = this.choices.get(item);	
						this.choiceText = String.valueOf(item)+"\n";
				    	break;
				    }
				    index++;
			    }

				this.confirming = true;
			}
		}
		return false;
	}

	public int getSelectedIndex() {
		// -1 until the blink has finished, even after a row has been released.
		if (!this.decided || this.selectedIndex == -1) { return -1; }
		return this.selectedIndex;
	}

	//選択肢の内容を表示するための関数
	public String getChoiceText() {
		return this.choiceText;
	}
	
	public int getChoiceValue() {
		return this.choiceValue;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseResources() {
		// Drops the bitmap references; loadResources() loads them again.
		this.normalImage   = null;
		this.selectedImage = null;
		this.background    = null;
		System.gc();
	}
}

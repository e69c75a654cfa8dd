/*
 * Runs a scenario script through ScriptReader and renders its current message: background,
 * sprites, name box, text window with a character-by-character reveal, blocking screen effects, a
 * choice menu and the fast-forward button. initialize, called by the constructor, must run first
 * because it loads the script and builds every rectangle the other methods use. Each frame update
 * advances state and then draw paints it. update may restore a saved game once, run queued
 * effects, defer to a ChoiceScene, advance the reader, and turn touches into reveal, advance or
 * fast-forward actions. draw reads the state update leaves in currentMessage, charsShown, blacked,
 * blackedPrev and waitTimer.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.sprite.AlignedSprite;
import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.effect.Effect;
import com.solrodex.smap.scenario.core.effect.EffectFactory;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueCache;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.Scene;
import com.solrodex.smap.scenario.core.view.ScriptReader;
import com.solrodex.smap.scenario.core.view.ScriptReader.ScriptDisplay;
import com.solrodex.smap.scenario.sorted.EffectManager;
import com.solrodex.smap.scenario.sorted.OrderedNodeList;

import java.util.HashMap;
import java.util.List;

public class MessageWindow extends Scene {
	private Rect textRect;
	private Rect headerRect;
	private Rect nextButtonRect;
	private ChoiceScene choiceMenu = null;

	/**
	 * Display record from ScriptReader.advance or getCurrentWindow; null until the first advance
	 * or restore, so most uses check it first.
	 */
	private ScriptDisplay currentMessage;
    /**
     * Slide animation for the name and text windows; draw adds its right position to their y, and
     * when it finishes update clears it and flips autoPlay.
     */
    private Tween waitTimer;
    private boolean effectPending = false;
    private int effectType = 0;
    /**
     * While this or blackedPrev is true, draw fills the screen with the message color and skips
     * background, sprites and text.
     */
    private boolean blacked;
    /**
     * Copy of blacked taken at the start of update, so a true-to-false change still paints one
     * more filled frame.
     */
    private boolean blackedPrev = false;
    private boolean clipped;
    /**
     * Fractional count of revealed characters; update adds the skip-settings text speed each frame
     * and getLine cuts the text at its floor.
     */
    private float charsShown = 0;
    /**
     * When true and no waitTimer runs, draw hides the name and text windows; each finished
     * waitTimer toggles it, so sliding out ends hidden and sliding in ends shown.
     */
    private boolean autoPlay = false;
    private int textSpeed = 18;
    /**
     * Text of the message last clicked or restored; update resets charsShown only when a newly
     * advanced message has different text.
     */
    private String lastText = "";
    private EffectManager effectManager;
	private Bitmap autoOffBitmap;
	private Bitmap autoOnBitmap;
	private Bitmap goBitmap;
	private Rect footerRect;
	private Tween textTimer;
    private boolean resetPending = false;
    private int lineCount = 0;
	/**
	 * Set after a choice is taken; the next getLine replaces the message text with a single space.
	 */
	private boolean pendingSpace = false;
	private int footerOffset = 0;
	/**
	 * Record whether the current press began on the next button or outside it, so a release acts
	 * only on a press that started in the same area.
	 */
	private int pressedInside = 0;
	private int pressedOutside = 0;
	private float fontSize = 0;
	private int textMargin = 0;
	private int lineSpacing = 0;
	private int wrapWidth = 0;

	public MessageWindow() {
		// Builds rectangles and loads the script before the scene can be updated or drawn.
		initialize();
	}

    // breaks a line at spaces so that each part fits between start and width
    private String wrapText(String input, Paint paint, int start, int width) {
    	String outputStr = "";
    	String[] words = input.split(" ");
    	String current = "";
    	
    	for (int i = 0; i < words.length; i++) {
    		String candidate = current + words[i] + " ";
    		if ((start + paint.measureText(candidate)) > width) {
    			outputStr += current + "\n";
    			current = words[i];
    			current += " ";
    			if (i == words.length - 1) {
    				outputStr += current + "\n";
    			}
    		} else {
    			if (i == words.length - 1) {
	    				outputStr += candidate + "\n";
    			} else {
    				current = candidate;
    			}
    		}
    	}
    	return outputStr;
    }
    
	/**
	 * Inclusive bounds test after shifting the rectangle by the offsets; a null point gives false,
	 * and point coordinates are truncated to int.
	 */
	private boolean hitTest(Rect r, PointF point, int xOffset, int yOffset) {
		return point != null && r.left + xOffset <= (int) point.x &&
				r.right + xOffset >= (int) point.x &&
				r.top + yOffset <= (int) point.y &&
				r.bottom + yOffset >= (int) point.y;
	}

	/**
	 * Queues the saved screen effect during loadState with transition time 0, while update maps 0
	 * to 1. Zeroing the message's effect type keeps update from queuing the same effect again, and
	 * effectPending lets update set the black state once the queue empties.
	 */
	private void beginTransition() {
		effectPending = true;
		effectType = currentMessage.getEffectType();
		Effect effect = EffectFactory.create(effectType, 0);
		effect.setColor(currentMessage.getScreenColor());
		effect.setBlocking(true);
		currentMessage.setEffectType(0);
		effectManager.append(effect);
	}
	
    /**
     * Slides the windows out from offset 0 to PrefKeys.height minus headerRect.top over 10 frames;
     * it does nothing while a slide runs or the windows are already hidden, and clears press flags
     * so the ending touch is ignored.
     */
    private void startWaitTimer(long time) {
        if (waitTimer == null && autoPlay == false) {
        	pressedInside = pressedOutside = 0;
        	waitTimer = new Tween();
        	waitTimer.setTiming(time, Tween.framesToMillis(10));
        	waitTimer.setPositions(0, PrefKeys.height - headerRect.top);
        }
    }
    
    /**
     * Reveals the whole message and tells the reader to drop its wait and be ready; update
     * advances only when the reader is both timed out and waiting.
     */
    private void completeText() {
    	if (currentMessage != null && currentMessage.getText() != null) {
    		charsShown = currentMessage.getText().length();
    	}
    	ScriptReader.getInstance().clearWaitTimer();
    	ScriptReader.getInstance().setWaiting(true);
    }
    
    /**
     * First tap completes the reveal; a tap after full reveal lets the reader advance. When the
     * windows are hidden and fast-forward is off, it instead calls startTextTimer, which then
     * slides them back in.
     */
    private void advanceOnClick(CanvasRenderer renderer) {
    	if (currentMessage != null && !currentMessage.isAutoMode()) {
    		String text = currentMessage.getText();
    		lastText = (text == null) ? "" : text;
    		if (text != null && text.length() > 0) {
        		int pos = (int) Math.floor(charsShown);
    			if (text.length() > pos) {
    				// finish text effect
    				charsShown = text.length();
    			} else {
    				// force text timer
    				if (autoPlay != true || renderer.isFastForward()) {
    					ScriptReader.getInstance().clearWaitTimer();
    					ScriptReader.getInstance().setWaiting(true);
    				} else {
    					startTextTimer(renderer.getTime());
    				}
    			}
    		}
    	}
    }

    /**
     * Re-wraps the message each frame with its own measuring paint, leaving 16 plus 10 pixels
     * inside each side of textRect. The text is written back only when some line was too wide, so
     * later calls find every line fitting. Returns the resulting line count.
     */
    private int layoutText() {
    	String[] lines = currentMessage.getText().split("\n");
    	String text = "";
    	
    	float fontSize = CanvasRenderer.DEFAULT_TEXT_SIZE * (PrefKeys.width / 480.0f);
		Paint paint = new Paint();
		paint.setColor(AppPreferences.getInstance().getScenarioColor());
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.SERIF);
		
		boolean wrapped = false;
		int start = textRect.left + 16 + 10;
		int end = textRect.right - 16 - 10;

		for (int i = 0; i < lines.length; i++) {
			if (start + paint.measureText(lines[i]) > end) {
				text += wrapText(lines[i], paint, start, end);
				wrapped = true;
			} else {
				text += lines[i] + "\n";
			}
		}
		if (wrapped) {
			currentMessage.setText(text);
		}
		
		return currentMessage.getText().split("\n").length;
    }
  
	public String getLine(int n, boolean advanceMode) {
		String[] result = currentMessage.getText().split("\n");
		if (advanceMode == false) {
	    	int pos = (int) Math.floor(charsShown);
	    	if (currentMessage.getText().length() < pos) {
	    		pos = currentMessage.getText().length();
	    	}
	    	String strOnly = currentMessage.getText().substring(0, pos);
	    	result = strOnly.split("\n");
		}
		String line = null;
		if (result.length > n) {
			line = result[n];
		}
		// After a choice the shown text is cleared to a single space, and the flag drops once that
		// one-character text is read back.
		if (pendingSpace) {
			currentMessage.setText(" ");
			line = currentMessage.getText();
			if (line != null && line.length() == 1) {
				pendingSpace = false;
				line = " ";
			}
		}
		return line;
	}

	/**
	 * Sizes below are derived from the value of getDisplayWidth as width and getDisplayHeight as
	 * height. With width 640: footerOffset 98, text box height 156, name box height 62, fontSize
	 * about 23.7, textMargin 16, lineSpacing 14, wrapWidth 624, nextButtonRect (542,13)-(620,63),
	 * footerRect 49 wide and 38 tall.
	 */
	public void initialize() {
		autoOffBitmap = PrologueImageLoader.getInstance().loadAssetBitmap("commons/x00_01_ff_off_android.png");
		autoOnBitmap = PrologueImageLoader.getInstance().loadAssetBitmap("commons/x00_01_ff_on_android.png");
		goBitmap = PrologueImageLoader.getInstance().loadAssetBitmap("commons/x00_01_go_android.png");
		footerOffset = (int) (AppPreferences.getInstance().getDisplayWidth() * 1f / 640 * 98);
		// get a reference to the singleton instances
		AppPreferences options = AppPreferences.getInstance();

    	// The reader is reset before loading so no earlier script position survives.
    	ScriptReader.getInstance().reset();
		// With no saved position, the cache's start index is stored and used as the position.
		if ("".equals(options.getDefaultString(PrefKeys.KEY_SCENARIO_POSITION))) {
			options.putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, 
					PrologueCache.getInstance().getStartIndex());
		}
		
    	ScriptReader.getInstance().loadScript(options.getDefaultString(PrefKeys.KEY_SCENARIO_POSITION));
    	ScriptReader.getInstance().setLineIndex(0);
    	effectManager = new EffectManager();
		waitTimer = null;
		
		// check save file
		if ("true".equals(AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_RESUME_STORY))) {
			// A resume request is deferred: the next update calls loadState once, after the reader
			// is set up here.
			setResetPending(true);
		} else {
			// Starting fresh stores a try count of zero under the minigame key.
			AppPreferences.getInstance().putDefaultString("MINIGAME_TRYCOUNT", "0"); 
		}

		// initialize draw regions
		int width = options.getDisplayWidth();
		// Example with width 640 and display height 960: textRect runs from y 696 to 852, and
		// headerRect from 624 to 686, 10 pixels above it.
		int top = (int) (options.getDisplayHeight() - footerOffset - width * 1f / 640 * 156 - 10);
		int bottom = options.getDisplayHeight() - footerOffset - 10;
		textRect = new Rect(0, top, width, bottom);
		top = textRect.top - 10 - (int) (width * 1f / 640 * 62);
		bottom = textRect.top - 10;
		headerRect = new Rect(0, top, width, bottom);

		// initialize text printing parameters
		fontSize = width * 1f / 27;
		textMargin = width / 40;
		lineSpacing = width / 45;
		wrapWidth = width - textMargin;

		float scale = width * 1f / 640;
		// The next button sits near the top-right corner, inset 20 scaled pixels from the right
		// edge.
		top = (int) (13 * scale);
		int right = (int) (20 * scale);
		int left = width - right - (int) (78 * scale);
		bottom = (int) (scale * 50) + top;
		nextButtonRect = new Rect(left, top, width - right, bottom);
		right = 0;
		// footerRect hugs the right edge and shares textRect's bottom, holding the "next screen"
		// marker.
		left = width - right - (int) (49 * scale);
		top = textRect.bottom - (int) (scale * 38);
		footerRect = new Rect(left, top, width - right, textRect.bottom);
	}
	
	/**
	 * While no slide runs: hidden windows slide back in over 10 frames; otherwise a missing or
	 * finished text timer starts for textSpeed frames; if the text timer is still running, the
	 * windows slide out instead.
	 */
	public void startTextTimer(long time) {
        if (waitTimer == null) {
        	if (autoPlay) {
        		waitTimer = new Tween();
            	waitTimer.setTiming(time, Tween.framesToMillis(10));
            	waitTimer.setPositions(PrefKeys.height - headerRect.top, 0);
        	} else if (textTimer == null) {
	        	textTimer = new Tween();
	        	textTimer.setTiming(time, Tween.framesToMillis(textSpeed));
        	} else if (textTimer.isFinished(time)) {
	        	textTimer.setTiming(time, Tween.framesToMillis(textSpeed));
        	} else {
        		waitTimer = new Tween();
            	waitTimer.setTiming(time, Tween.framesToMillis(10));
            	waitTimer.setPositions(0, PrefKeys.height - headerRect.top);
        	}
        }    		
	}

	@Override
	public void draw(CanvasRenderer renderer, PointF windowPos) {
		Rect dstRect;
		Rect bitmapRect;
		// Painting order sets layering: fill, background, sprites, name box, text window, text
		// lines, effects, choice menu, then the button on top.
		Paint paint = new Paint();
		clipped = false;
		AppPreferences options = AppPreferences.getInstance();
		
		// draw background related stuff
		if (blacked || blackedPrev) {
			// fade to black if indicated
			Rect timerRect = new Rect((int) windowPos.x, (int) windowPos.y, 
					options.getDisplayWidth(), 
					options.getDisplayHeight());
			int backColor = 0xFF000000;
			if (currentMessage != null) {
				// The fill uses the message color value, defaulting to opaque black without a
				// message.
				backColor = currentMessage.getColorValue();
			}
			paint.setColor(backColor);
			paint.setAlpha(ALPHA_MAX);
			renderer.fillRect(timerRect, paint);
		}
		if (currentMessage != null) {
			if (currentMessage != null && currentMessage.getBackground() != null &&
					(!blacked && !blackedPrev)) {
				// draw background
				renderer.drawBitmap(currentMessage.getBackground(), 
						0, (int) windowPos.y + 0, null);
			}
			if (!blacked && !blackedPrev) {
				OrderedNodeList sprites = currentMessage.getSprites();
				if (sprites != null && sprites.size() > 0 && sprites.getHead() != null) {
					// The sprite list is walked from the node after its head up to, but not
					// including, its tail node.
					ListNode node = sprites.getHead().next();
					while (node != null && node != sprites.tail()) {
						((AlignedSprite) node).draw(renderer);
						if (!clipped) {
							// clipped becomes true once any sprite's movement is still unfinished
							// at the renderer time.
							clipped = !((AlignedSprite) node).isMoveDone(renderer.getTime());
						}
						node = node.next();
					}
				}
			}
			// Windows show only when not hidden, not blacked, and either sliding or not in the
			// hidden state held by autoPlay.
			if (!currentMessage.isHidden() && (!blacked && !blackedPrev) && (waitTimer != null || autoPlay != true)) {
				Point scrollPos = new Point(0, 0);
				if (waitTimer != null) {
					scrollPos.y = waitTimer.getRight(renderer.getTime());
				}
				if (currentMessage != null && currentMessage.hasName && 
						currentMessage.nameBitmap != null) {
					Bitmap bitmap = currentMessage.nameBitmap;
					dstRect = new Rect(headerRect.left + (int) windowPos.x, 
									   headerRect.top + (int) windowPos.y + scrollPos.y, 
									   headerRect.right + (int) windowPos.x, 
									   headerRect.bottom + (int) windowPos.y + scrollPos.y);
					renderer.drawBitmap(bitmap, dstRect.left, dstRect.top, null);
					// overdraw with name
					paint = new Paint();
					paint.setColor(AppPreferences.getInstance().getScenarioColor());
					paint.setAntiAlias(true);
					Paint fontPaint = new Paint();
					fontPaint.setTextSize(fontSize);
					Paint.FontMetrics metrics = fontPaint.getFontMetrics();
					float height = metrics.descent - metrics.ascent;
					int left = dstRect.left + textMargin;
					// Centers the name vertically: baseline = top + (box height + text height) / 2
					// - descent. With a 62-pixel box, ascent -22 and descent 6, the text height is
					// 28 and the baseline sits 39 below the box top.
					int bottom = (int) (dstRect.top + (dstRect.height() + height) / 2 - metrics.descent);
					renderer.drawText(currentMessage.speakerName,
							left, bottom, paint, 0, fontSize, false, wrapWidth);
				}
				if (currentMessage.windowVisible && currentMessage.windowBitmap != null) {
					dstRect = new Rect(textRect.left + (int) windowPos.x, 
									   textRect.top + (int) windowPos.y + scrollPos.y, 
									   textRect.right + (int) windowPos.x, 
									   textRect.bottom + (int) windowPos.y + scrollPos.y);
					renderer.drawBitmap(currentMessage.windowBitmap, 
							dstRect.left, dstRect.top, null);
				}
				if (currentMessage.windowVisible) {
					// Layout runs every frame because advancing or restoring can replace the text.
					lineCount = layoutText();
					// At most five lines are drawn; fast-forward shows full lines instead of the
					// revealed part.
					for (int i = 0; i < 5; i++) {
						String text = getLine(i, renderer.isFastForward());
						if (text == null)
							break;
						// The go marker appears only on the last line once its revealed part
						// equals the full line.
						if (!renderer.isFastForward() && i == lineCount - 1 && getLine(i, true).length() == text.length()) {
							// draw the "next screen" graphic
							Bitmap footerBitmap = PrologueImageLoader.getInstance().loadBitmap("commons/x00_01_footer_android.png");
							if (footerBitmap != null)
								footerOffset = footerBitmap.getHeight();
							bitmapRect = new Rect(0, 0, goBitmap.getWidth(), goBitmap.getHeight());
							renderer.drawBitmapScaled(goBitmap, bitmapRect, footerRect, null);
						}
						paint = new Paint();
						paint.setColor(AppPreferences.getInstance().getScenarioColor());
						paint.setAntiAlias(true);
						int left = textRect.left + (int) windowPos.x + textMargin; 
						// Every line uses the same base y; the line index i is passed to drawText
						// with it.
						int bottom = textRect.top + (int) fontSize + lineSpacing +
								(int) windowPos.y + scrollPos.y;
						renderer.drawText(text, left, bottom, paint, i, fontSize);
					}
				}
			}
		}
		
		if (effectManager.size() > 0) {
			// draw effects
			effectManager.draw(renderer, windowPos);
		}
		
		if (choiceMenu != null) {
			// hand off rendering in this case
			choiceMenu.draw(renderer, windowPos);
		}
		
		if (autoOffBitmap != null) {
			// The button shows the "on" bitmap during fast-forward and the "off" one otherwise,
			// both scaled into nextButtonRect.
			if (renderer.isFastForward()) {
				bitmapRect = new Rect(0, 0, autoOnBitmap.getWidth(),
						autoOnBitmap.getHeight());
				dstRect = new Rect(nextButtonRect.left + (int) windowPos.x,
						nextButtonRect.top + (int) windowPos.y,
						nextButtonRect.right + (int) windowPos.x,
						nextButtonRect.bottom + (int) windowPos.y);
				paint = new Paint();
				renderer.drawBitmapScaled(autoOnBitmap, bitmapRect, dstRect, paint);
			} else {
				bitmapRect = new Rect(0, 0, autoOffBitmap.getWidth(), autoOffBitmap.getHeight());
				dstRect = new Rect(nextButtonRect.left + (int) windowPos.x,
						nextButtonRect.top + (int) windowPos.y,
						nextButtonRect.right + (int) windowPos.x,
						nextButtonRect.bottom + (int) windowPos.y);
				paint = new Paint();
				renderer.drawBitmapScaled(autoOffBitmap, bitmapRect, dstRect, paint);
			}				
		}
	}
	
    public void setResetPending(boolean flag) {
    	resetPending = flag;
    }

	@Override
	public boolean update(CanvasRenderer renderer) {

		// A pending resume restores saved state once before any other work in the frame.
		if (resetPending) {
	    	loadState(renderer);
	    	resetPending = false;
		}
		AppPreferences options = AppPreferences.getInstance();
		blackedPrev = blacked;

		if (effectManager == null) {
			effectManager = new EffectManager();
		}
		
		// A finished slide is dropped and the hidden state flips, so the windows stay where the
		// slide left them.
		if (waitTimer != null && waitTimer.isFinished(renderer.getTime())) {
			waitTimer = null;
			autoPlay = !autoPlay;
		}
		// Size is checked again after updating, because update may empty the queue and this frame
		// then takes the idle path.
		if (effectManager.size() != 0) {
			effectManager.update(renderer);
		}
		if (effectManager.size() != 0) {
			// While effects run the reader may not advance; types 3, 6 and 7 clear the black fill
			// while they play.
			ScriptReader.getInstance().setWaiting(false);
			if (effectType == 3 ||
					effectType == 6 || 
					effectType == 7) {
				blacked = false;
			}
		} else {
			if (effectPending) {
				ScriptReader.getInstance().setWaiting(true);
				// Once the queue empties after an effect, the reader may advance, and types 2, 8
				// and 9 leave the screen black.
				if (effectType == 2 || 
						effectType == 8 || 
						effectType == 9) {
					blacked = true;
				}
				effectPending = false;
			}
			if (choiceMenu != null && !blacked) {
				choiceMenu.update(renderer);
				if (choiceMenu.getSelectedIndex() != -1) {
					int i = choiceMenu.getChoiceValue();
					// A choice value of zero or more jumps the reader to that line and appends
					// "[choices]", the choice text and a blank line to the stored log.
					if (i > -1) {
						ScriptReader.getInstance().setLineIndex(i);
						String script = "[choices]" + "\n";
						script += choiceMenu.getChoiceText();
						String storedLog = options.getDefaultString(PrefKeys.TEXT_LOG);
						storedLog += script;
						storedLog += "\n\n";
						currentMessage.setLogText(storedLog);
						pendingSpace = true;
					}
					choiceMenu.release();
					choiceMenu = null;
				}
			} else {
				if (ScriptReader.getInstance().isTimeUp(renderer.getTime()) &&
						ScriptReader.getInstance().isWaiting()) {
					// Stopped messages are skipped unless in auto mode; skipping is passed as
					// fast-forward while the windows are not hidden.
					do {
						currentMessage = ScriptReader.getInstance().advance(renderer, 
								renderer.isFastForward() && !autoPlay);
					} while (currentMessage != null && 
							 currentMessage.isStopped() && 
							 currentMessage.isAutoMode() == false);
					if (currentMessage != null && !lastText.equals(currentMessage.getText())) {
						charsShown = 0;
						// New text restarts the reveal, and with no effect pending, a message with
						// a background lifts the black fill.
						if (effectType == 0 && 
								currentMessage.getBackground() != null) {
							blacked = false;
						}
					}
				}
				if (currentMessage != null && currentMessage.getSprites() != null) {
					currentMessage.getSprites().dispatch(renderer);
				}
				// Selection shows the full text and opens one ChoiceScene; clearing select mode
				// keeps later frames from opening another.
				if (currentMessage != null && currentMessage.isSelectMode()) {
					if (currentMessage != null && currentMessage.getText() != null) {
						charsShown = currentMessage.getText().length();
					}
					currentMessage.setSelectMode(false);
					choiceMenu = new ChoiceScene();
					choiceMenu.loadResources();
					choiceMenu.setChoices(currentMessage.choices);
					// force message display
					renderer.setFastForward(false);
				}
				if (currentMessage != null && (currentMessage.getEffectType() != 0)) {
					effectPending = true;
					effectType = currentMessage.getEffectType();
					// A zero transition time becomes 1 before the effect is created; returning
					// here skips reveal and touch handling for this frame.
					Effect effect = EffectFactory.create(
							currentMessage.getEffectType(), 
							(currentMessage.getTransitionTime() == 0) ? 1 :
							currentMessage.getTransitionTime());
					effect.setColor(currentMessage.getScreenColor());
					effect.setBlocking(true);
					currentMessage.setEffectType(0);
					effectManager.append(effect);
					return false;
				} else if (currentMessage != null && currentMessage.isAnimating()) {
					// force message display
					renderer.setFastForward(false);
				}
				
				// Reveal speed comes from the shared skip settings, not from textSpeed.
				charsShown += SkipSettings.getInstance().getTextSpeed();
				if (renderer.hasTouchStart()) {
					// While a choice menu exists, a press on the button sets neither flag.
					if (hitTest(nextButtonRect, renderer.getTouchStart(), 0, 0)) {
						if (choiceMenu == null) {
							pressedInside = 1;
							pressedOutside = 0;
						}
					} else {
						pressedInside = 0;
						pressedOutside = 1;
					}
				}
				if (renderer.hasTouchEnd()) {
					// Releasing on the button toggles fast-forward only if the press began there;
					// releasing elsewhere after an outside press stops fast-forward or advances.
					// Touches are cleared either way.
					if (hitTest(nextButtonRect, renderer.getTouchEnd(), 0, 0)) {
                        if (pressedInside == 1) {
                        	renderer.setFastForward(!renderer.isFastForward());
                        }
					} else if (pressedOutside == 1) {
						if (renderer.isFastForward()) {
		                	renderer.setFastForward(false);
		                } else {
		                	advanceOnClick(renderer);
		                }
					}
					pressedInside = pressedOutside = 0;
					renderer.clearTouch();
				}
				
				if (renderer.isFastForward()) {
					// fast-forward: show the whole text
					completeText();
				}
			}
			// In skip mode, holding a finger on the text or name area slides the windows out; this
			// check runs whenever the effect queue is empty.
			if (currentMessage != null && currentMessage.isSkipMode() && !renderer.isFastForward() &&
		       (hitTest(textRect, renderer.getTouchCurrent(), 0, 0) ||
		        hitTest(headerRect, renderer.getTouchCurrent(), 0, 0)) && 
		        renderer.isActive()) {
				startWaitTimer(renderer.getTime());
			}
			// Auto mode blacks the screen without an effect and clears the resume flag.
			if (currentMessage != null && currentMessage.isAutoMode() && choiceMenu == null) {
				blacked = true;
				effectType = 0;
				options.putDefaultString(PrefKeys.KEY_RESUME_STORY, "false");
			}
		}

		return false;
	}

	/**
	 * Restores a saved game from preferences: script, line, window color, image layers, sound
	 * channels, name box, screen effect, choice state, text and log. The current window must exist
	 * after setLineIndex, since it is used without a null check.
	 */
	public void loadState(CanvasRenderer renderer) {
		
		// initialize game's saved state
		AppPreferences options = AppPreferences.getInstance();
		ScriptReader.getInstance().loadScript(options.getDefaultString(PrefKeys.KEY_SCENARIO_POSITION));
    	int n = 0;
		try {
			// A missing or malformed line index falls back to 0, because parsing null also throws
			// NumberFormatException.
			n = Integer.valueOf(options.getDefaultString(PrefKeys.LINE_INDEX));
		} catch (NumberFormatException e) {
			n = 0;
		}
    	ScriptReader.getInstance().setLineIndex(n);
        // restore screen
        currentMessage = ScriptReader.getInstance().getCurrentWindow();
        n = 0xFF000000;
		try {
			n = Integer.valueOf(options.getDefaultString(PrefKeys.WINDOW_COLOR));
		} catch (NumberFormatException e) {
			n = 0xFF000000;
		}
        currentMessage.setColorValue(n);
		HashMap<String, String> map;
		map = new HashMap<String, String>();
		// The number of saved image layers comes from the layer_count resource string.
		int layer_count = Integer.parseInt(SgpConfig.getInstance(AppPreferences.getInstance().getContext()).getResourceString("layer_count"));
        List<String> srcKeys = PrefKeys.layerImageKeys(layer_count);
		List<String> flipXKeys = PrefKeys.flipXKeys(layer_count);
		List<String> xKeys = PrefKeys.xKeys(layer_count);
		List<String> yKeys = PrefKeys.yKeys(layer_count);
		for (int i = 0; i < srcKeys.size(); i++) {
			map = new HashMap<String, String>();
			map.put("LAYER", String.valueOf(i));
			map.put("SRC", options.getDefaultString(srcKeys.get(i)));
			map.put("X", options.getDefaultString(xKeys.get(i)));
			map.put("Y", options.getDefaultString(yKeys.get(i)));
			map.put("FLIP_X", options.getDefaultString(flipXKeys.get(i)));
			currentMessage.showImage(map, renderer, true);
		}
        for (int i = 0; i < PrefKeys.SRC_KEYS.length; i++) {
        	map = new HashMap<String, String>();
        	map.put("CHANNEL", options.getDefaultString(PrefKeys.CHANNEL_KEYS[i]));
        	map.put("SRC", options.getDefaultString(PrefKeys.SRC_KEYS[i]));
        	map.put("VOLUME", options.getDefaultString(PrefKeys.VOLUME_KEYS[i]));
        	map.put("LOOP", options.getDefaultString(PrefKeys.LOOP_KEYS[i]));
        	map.put("WAIT", options.getDefaultString(PrefKeys.WAIT_KEYS[i]));
            currentMessage.playSound(map, renderer, true);
        }
        map = new HashMap<String, String>();
    	map.put("VISIBLE", options.getDefaultString(PrefKeys.NAME_VISIBLE));
    	map.put("NAME", options.getDefaultString(PrefKeys.NAME_TEXT));
    	map.put("TYPE", options.getDefaultString(PrefKeys.NAME_TYPE));
		currentMessage.setNameBox(map, true);
        // A saved screen effect is reapplied only when its stored direction is "IN", and queued
        // through beginTransition.
        if ("IN".equals(options.getAutosaveValue("screen_dir"))) {
        	map = new HashMap<String, String>();
	    	map.put("EFFECT", options.getAutosaveValue("screen_effect"));
	    	map.put("DIR", options.getAutosaveValue("screen_dir"));
	    	map.put("TIME", "0");
	    	map.put("COLOR", options.getAutosaveValue("screen_color"));
	    	currentMessage.applyScreen(map, 0L);
	    	beginTransition();
        }
        if ("true".equals(options.getDefaultString(PrefKeys.CHOICE_PENDING))) {
        	currentMessage.setChoiceMode(true);
        }
        n = 0;
    	try {
        	n = Integer.parseInt(options.getDefaultString(PrefKeys.CHOICE_INDEX));
		} catch (NumberFormatException e) {
			n = 0;
		}
    	currentMessage.setEndLine(n);
    	
    	String text = options.getDefaultString(PrefKeys.KEY_ADV_TEXT);
        currentMessage.setText(text);
        // Matching lastText to the restored text keeps update from restarting the reveal when the
        // same text comes back.
        lastText = text;
        
        // restore log
        String logText = options.getDefaultString(PrefKeys.TEXT_LOG);
        currentMessage.setLogText(logText);
	}

	@Override
	public void release() {
		autoOffBitmap = null;
		autoOnBitmap = null;
		goBitmap = null;
		if (ScriptReader.getInstance() != null) {
			ScriptReader.getInstance().reset();
		}
		currentMessage = null;
		if (effectManager != null) {
			effectManager = new EffectManager();
			effectManager.clear();
		}
		System.gc();
	}

	@Override
	public boolean isFinished() {
		// Finished when the current message reports line wrap; always false with no message.
		return (currentMessage != null) ? currentMessage.isLineWrap() : false;
	}
}

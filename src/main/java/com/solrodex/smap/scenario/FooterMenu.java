/*
 * Draws a four-button footer bar along the bottom of the screen and routes taps on it. initButtons
 * lays out the history, bookmark, mypage and menu buttons in a ButtonGroup under ids 1 to 4. draw
 * recomputes each button's enabled state every frame from the scene at the tail of the
 * SceneManager list, and paints the bar unless that scene is full screen. In onTouch, history and
 * bookmark toggle overlay scenes appended after the tail, while mypage and menu hand off to the
 * current activity. The footerHidden flag written by draw tells onTouch whether to swallow touches
 * in the footer strip.
 */
package com.solrodex.smap.scenario;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.bookmark.BookmarkScene;
import com.solrodex.smap.scenario.bookmark.SaveCompleteScene;
import com.solrodex.smap.scenario.bookmark.TextScrollScene;
import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.button.ImageButton;
import com.solrodex.smap.scenario.core.transition.SlideTransition;
import com.solrodex.smap.scenario.core.view.ButtonGroup;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.PrologueSettings;
import com.solrodex.smap.scenario.core.view.Scene;
import com.solrodex.smap.scenario.core.view.SceneManager;

public class FooterMenu extends Scene {
    private ImageButton historyButton;
    private ImageButton bookmarkButton;
    private ImageButton mypageButton;
    private ImageButton menuButton;
    /**
     * Holds the buttons under ids 1 history, 2 bookmark, 3 mypage and 4 menu. draw and onTouch
     * look them up by these numbers, so they must stay in step with the addItem calls in
     * initButtons.
     */
    private ButtonGroup buttonGroup;
    /**
     * release sets this to null, after which draw and the open and close methods can no longer
     * run.
     */
    private SceneManager sceneManager = null;
    /**
     * Only draw writes this, so onTouch sees the state from the latest frame. It starts false, so
     * touches in the footer strip are consumed even before the first draw.
     */
    private boolean footerHidden = false;

    public FooterMenu(SceneManager sceneManager) {
        super();
        this.sceneManager = sceneManager;
        // Must run during construction, because draw and onTouch use buttonGroup and the button
        // fields without null checks.
        initButtons();
    }

    /**
     * Toggles the text scroll scene. Any bookmark and save-complete scenes are first passed to
     * pushNextScene. Then a new text scroll scene is appended if none is in the list, or the
     * existing one is closed, so a second tap on history dismisses it.
     */
    private void openHistory() {
        BookmarkScene bs = (BookmarkScene) sceneManager.findScene(BookmarkScene.class.getSimpleName());
        if (bs != null) {
            bs.pushNextScene();
        }
        SaveCompleteScene scs = (SaveCompleteScene) sceneManager.findScene(SaveCompleteScene.class.getSimpleName());
        if (scs != null) {
            scs.pushNextScene();
        }
        if (!sceneManager.containsScene(TextScrollScene.class.getSimpleName())) {
            TextScrollScene tss = new TextScrollScene();
            tss.setTransition(new SlideTransition(tss));
            tss.setAlpha(tss.getAlpha() + 1);
            // Inserting after the tail makes the new scene the tail that draw inspects next frame,
            // which changes which footer buttons are enabled.
            SceneManager.insertAfter(sceneManager.getSceneList().getTail(), tss);
        } else {
            TextScrollScene tss = (TextScrollScene) sceneManager.findScene(TextScrollScene.class.getSimpleName());
            tss.close();
        }
    }

    /**
     * Mirrors openHistory for the bookmark scene. It closes any text scroll scene and passes a
     * save-complete scene to pushNextScene. It then appends a bookmark scene bound to this
     * SceneManager, or passes the existing one to pushNextScene.
     */
    private void openBookmark() {
        TextScrollScene scs = (TextScrollScene) sceneManager.findScene(TextScrollScene.class.getSimpleName());
        if (scs != null) {
            scs.close();
        }

        SaveCompleteScene savecompsc = (SaveCompleteScene) sceneManager.findScene(SaveCompleteScene.class.getSimpleName());
        if (savecompsc != null) {
            savecompsc.pushNextScene();
        }

        if (!sceneManager.containsScene(BookmarkScene.class.getSimpleName())) {
            BookmarkScene bs = new BookmarkScene(sceneManager);
            bs.setTransition(new SlideTransition(bs));
            bs.setAlpha(bs.getAlpha() + 1);
            SceneManager.insertAfter(sceneManager.getSceneList().getTail(), bs);
        } else {
            BookmarkScene bs = (BookmarkScene) sceneManager.findScene(BookmarkScene.class.getSimpleName());
            bs.pushNextScene();
        }

    }

    /**
     * Constant false, so in shouldShowHistory and shouldShowBookmark the result depends only on
     * the other flags.
     */
    private boolean isRestricted() {
        return false;
    }

    /**
     * Sizes the buttons against a 640-pixel-wide design and records the footer bitmap's height in
     * PrologueSettings, which draw and onTouch read back to place the footer strip.
     */
    public void initButtons() {

        PrologueImageLoader psImageLoader = PrologueImageLoader.getInstance();

        buttonGroup = new ButtonGroup();
        Bitmap footerbgBmp = psImageLoader.loadBitmap("commons/x00_01_footer_android.png");
        // The footer height is the unscaled bitmap height, while the button sizes below are scaled
        // by display width.
        PrologueSettings.getInstance().setFooterHeight(footerbgBmp.getHeight());
        // For a 1080-pixel-wide display, scale is 1.6875 and buttons are 185 by 135. The interval
        // is (1080 - 740) / 5 = 68, giving left edges 68, 321, 574 and 827 and a 68-pixel gap
        // after the last button.
        float scale = 1.0F * AppPreferences.getInstance().getDisplayWidth() / 640;
        int footerTop = getScreenHeight() - footerbgBmp.getHeight();
        int ulWidth = (int) (110 * scale);
        int ulHeight = (int) (80 * scale);
        // Centres the buttons vertically in the footer. A 150-pixel footer with 135-pixel buttons
        // gives (150 - 135) / 2 = 7 by integer division.
        int ulTop = (footerbgBmp.getHeight() - ulHeight) / 2;
        int ulInterval = (AppPreferences.getInstance().getDisplayWidth() - ulWidth * 4) / 5;

        int ulLeft = ulInterval + (ulWidth + ulInterval) * 0;
        historyButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
        Bitmap image = psImageLoader.loadBitmapScaled("commons/x00_01_history_android.png", scale);
        historyButton.setImage(ImageButton.STATE_NORMAL, image);
        image = psImageLoader.loadBitmapScaled("commons/x00_01_history_on_android.png", scale);
        historyButton.setImage(ImageButton.STATE_DOWN, image);

        // When the isCommonPrologue preference equals the string true, the last three buttons get
        // separate normal and pressed images. Otherwise both states use the disabled image, so
        // pressing shows no change. equals is called on the returned value, so it must not be
        // null.
        if (AppPreferences.getInstance().getDefaultString("isCommonPrologue").equals("true")) {
            ulLeft = ulInterval + (ulWidth + ulInterval) * 1;
            bookmarkButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_bookmark_android.png", scale);
            bookmarkButton.setImage(ImageButton.STATE_NORMAL, image);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_bookmark_on_android.png", scale);
            bookmarkButton.setImage(ImageButton.STATE_DOWN, image);

            ulLeft = ulInterval + (ulWidth + ulInterval) * 2;
            mypageButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_mypage_android.png", scale);
            mypageButton.setImage(ImageButton.STATE_NORMAL, image);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_mypage_on_android.png", scale);
            mypageButton.setImage(ImageButton.STATE_DOWN, image);

            ulLeft = ulInterval + (ulWidth + ulInterval) * 3;
            menuButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_menu_android.png", scale);
            menuButton.setImage(ImageButton.STATE_NORMAL, image);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_menu_on_android.png", scale);
            menuButton.setImage(ImageButton.STATE_DOWN, image);
        } else {
            ulLeft = ulInterval + (ulWidth + ulInterval) * 1;
            bookmarkButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_bookmark_disabled_android.png", scale);
            bookmarkButton.setImage(ImageButton.STATE_NORMAL, image);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_bookmark_disabled_android.png", scale);
            bookmarkButton.setImage(ImageButton.STATE_DOWN, image);

            ulLeft = ulInterval + (ulWidth + ulInterval) * 2;
            mypageButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_mypage_disabled_android.png", scale);
            mypageButton.setImage(ImageButton.STATE_NORMAL, image);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_mypage_disabled_android.png", scale);
            mypageButton.setImage(ImageButton.STATE_DOWN, image);

            ulLeft = ulInterval + (ulWidth + ulInterval) * 3;
            menuButton = new ImageButton(ulLeft, footerTop + ulTop, ulWidth, ulHeight);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_menu_disabled_android.png", scale);
            menuButton.setImage(ImageButton.STATE_NORMAL, image);
            image = psImageLoader.loadBitmapScaled("commons/x00_01_menu_disabled_android.png", scale);
            menuButton.setImage(ImageButton.STATE_DOWN, image);
        }


        ImageButton footerbg = new ImageButton(0, getScreenHeight() - footerbgBmp.getHeight(), ulWidth, ulHeight + 5);
        footerbg.setImage(ImageButton.STATE_NORMAL, footerbgBmp);

        // These ids are the values onTouch switches on and draw passes to findItem.
        buttonGroup.addItem(1, historyButton);
        buttonGroup.addItem(2, bookmarkButton);
        buttonGroup.addItem(3, mypageButton);
        buttonGroup.addItem(4, menuButton);
    }

    @Override
    public void draw(CanvasRenderer render, PointF offset) {
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setTypeface(Typeface.SERIF);
        // Only the horizontal offset moves the footer; y stays pinned to the bottom of the screen
        // using the height stored by initButtons.
        final int x = (int) (0.0f + offset.x);
        final int y = getScreenHeight() - PrologueSettings.getInstance().getFooterHeight();
        final int width = getScreenWidth();
        final int height = PrologueSettings.getInstance().getFooterHeight();

        // The footer state is judged from the tail scene, which openHistory and openBookmark
        // replace when they append a scene.
        ListNode n = sceneManager.getSceneList().getTail();
        boolean top = sceneManager.isRoot(n);
        boolean coverPage = false;
        boolean fullScreen = true;
        // When the list holds only the root, coverPage stays false and fullScreen stays true, so the
        // footer is hidden.
        if (!top) {
            // A tail scene with no parent counts as a cover page, the only case in which history
            // and bookmark can be enabled.
            coverPage = ((Scene) n).getParentScene() == null;
            fullScreen = ((Scene) n).isFullScreen();
        }
        // Button states are recomputed on every frame, so a preference change or a new tail scene
        // takes effect at the next draw.
        boolean isCommonPrologue = AppPreferences.getInstance().getDefaultString("isCommonPrologue").equals("true");
        ((ImageButton) buttonGroup.findItem(1)).setEnabled(shouldShowHistory(top, coverPage, fullScreen));
        ((ImageButton) buttonGroup.findItem(2)).setEnabled(shouldShowBookmark(top, coverPage, fullScreen, isCommonPrologue));
        ((ImageButton) buttonGroup.findItem(3)).setEnabled(isCommonPrologue && !fullScreen);
        ((ImageButton) buttonGroup.findItem(4)).setEnabled(isCommonPrologue && !fullScreen);

        // render footer
        if (!fullScreen) {
            // Records that the footer is visible, the only state in which onTouch consumes touches
            // in its strip.
            footerHidden = false;
            PrologueImageLoader psImageLoader = PrologueImageLoader.getInstance();
            Bitmap footerbgBmp = psImageLoader.loadBitmap("commons/x00_01_footer_android.png");
            // Stretches the background bitmap to the full screen width and the stored footer
            // height.
            render.drawBitmapScaled(footerbgBmp, new Rect(0, 0, footerbgBmp.getWidth(), footerbgBmp.getHeight()),
                    new Rect(x, y, x + width, y + height), paint);

            buttonGroup.draw(render, offset);
        } else {
            footerHidden = true;
        }
    }

    @Override
    public boolean onTouch(CanvasRenderer renderer) {
        // update must come before getSelectedId so that the selection reflects this touch.
        buttonGroup.update(renderer);
        switch (buttonGroup.getSelectedId()) {
            case 1:
                // Each case checks isEnabled, so a tap on a button that draw has disabled does
                // nothing.
                if (historyButton.isEnabled()) {
                    openHistory();
                    // Opening or closing the scene also stops fast-forward.
                    renderer.setFastForward(false);
                }
                break;
            case 2:
                if (bookmarkButton.isEnabled()) {
                    openBookmark();
                    renderer.setFastForward(false);
                }
                break;
            case 3:
                // Mypage and menu leave the scene system. The current activity is cast to
                // BaseActivity, so that cast must hold for whichever activity is current.
                if (mypageButton.isEnabled()) {
                    ((BaseActivity) StartActivity.getCurrentActivity()).startMypage(null);
                }
                break;
            case 4:
                if (menuButton.isEnabled()) {
                    ((BaseActivity) StartActivity.getCurrentActivity()).startMenu(null);
                }
                break;
            default:
                // do nothing
        }
        // while the footer is shown, touches inside its area are consumed here
        if (!footerHidden && renderer.isTouchWithin(0.0F, getScreenHeight() - PrologueSettings.getInstance().getFooterHeight(),
                getScreenWidth(), PrologueSettings.getInstance().getFooterHeight())) {
            renderer.clearTouch();
        }
        // Returns false while a footer button is hovered and true otherwise.
        return !buttonGroup.hasHover();
    }

    /**
     * Should we currently display a history button.
     *
     * @param top       Whether the current node is the root of the {@link SceneManager} list.
     * @param coverPage Whether the current scene has no parent scene
     * @param fullScreen Whether the current scene hides the footer
     * @return Whether we should display the history button
     */
    public boolean shouldShowHistory(boolean top, boolean coverPage, boolean fullScreen) {
        // For example, a non-root tail with no parent that is not full screen gives true. The root
        // alone, a child scene or a full-screen scene gives false.
        return !isRestricted() && !top && coverPage && !fullScreen;
    }

    /**
     * Should we currently display a bookmark button.
     *
     * @param top       Whether the current node is the root of the {@link SceneManager} list.
     * @param coverPage Whether the current scene has no parent scene
     * @param fullScreen Whether the current scene hides the footer
     * @param isCommonPrologue Whether the common prologue is active
     * @return Whether we should display the bookmark button
     */
    public boolean shouldShowBookmark(boolean top, boolean coverPage, boolean fullScreen, boolean isCommonPrologue) {
        // Same test as shouldShowHistory plus the common prologue flag, so outside the common
        // prologue the bookmark button is always disabled.
        return !isRestricted() && !top && coverPage && !fullScreen && isCommonPrologue;
    }

    /**
     * Close the text scroll scene, if it is open.
     *
     * @return Whether the scene was found.
     */
    public boolean closeSaveSlot() {
        TextScrollScene scs = (TextScrollScene) sceneManager.findScene(TextScrollScene.class.getSimpleName());

        if (scs != null) {
            // Returns true only after an existing text scroll scene has had close called on it.
            scs.close();
            return true;
        }

        return false;
    }

    /**
     * Passes an existing bookmark scene to pushNextScene and returns true, or returns false when
     * no bookmark scene is in the list.
     */
    public boolean closeOverlay() {
        BookmarkScene bs = null;

        bs = (BookmarkScene) sceneManager.findScene(BookmarkScene.class.getSimpleName());

        if (bs != null) {
            bs.pushNextScene();
            return true;
        }

        return false;
    }

    @Override
    public void release() {
        // After this, draw and the open and close methods must not be called, since each of them
        // dereferences sceneManager.
        sceneManager = null;
    }
}

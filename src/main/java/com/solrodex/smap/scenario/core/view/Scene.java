/*
 * Abstract base for scenario scenes: scenario nodes that carry an alpha and a finished flag.
 * dispose takes the scene out of SceneManager, and because it is final, subclasses cannot override
 * it.
 */
package com.solrodex.smap.scenario.core.view;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

/**
 * シーンクラス
 * シナリオ画面上に存在する独自の画面処理を記述したものがシーンクラスです。
 */
abstract public class Scene extends ScenarioNode {
    public static int ALPHA_MAX = 255;
    public static int ALPHA_THREE_QUARTER = 192;
    public static int ALPHA_HALF = 128;
    public static int ALPHA_QUARTER = 64;
    private boolean finished = false;
    private int alpha = 0;

    public Scene() {
        alpha = 0;
    }

    public void setAlpha(int value) {
        // Only negative values are clamped, to 0; values above ALPHA_MAX are stored as given.
        alpha = (value < 0 ? 0 : value);
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * シーン自身の実行を完了したかどうかの状態を取得します。
     * @return シーン自身の実行を完了した際にtrueを返します。
     *         シーン自身がまだ実行を完了していない(実行中である)ときはfalseを返します。
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Marks the scene's own work as done (or not), as isFinished reports it.
     */
    public void setFinished(boolean finish) {
        finished = finish;
    }

    /**
     * The screen size comes from the shared PrefKeys values rather than from the scene.
     */
    public int getScreenHeight() {
        return PrefKeys.height;
    }

    public int getScreenWidth() {
        return PrefKeys.width;
    }

    public boolean isSourceReady() {
        // Returns false when the node has no source, and otherwise whatever the source reports.
        if (getSource() != null) {
            return getSource().isReady();
        }
        return false;
    }

    public final void dispose() {
        SceneManager.removeScene(this);
    }
}

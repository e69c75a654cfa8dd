/*
 * Keeps a list of buttons and turns the renderer's raw touch state into a selection that lasts one
 * update. On touch start, the button under the point becomes hovered. On touch end, if that same
 * button still contains the point, its id becomes the selected id and the hover is cleared. Draw
 * shows the hovered button in state 1 while the touch stays on it. Callers must read getSelectedId
 * after update, because the next update resets it to -1.
 */
package com.solrodex.smap.scenario.core.view;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.core.MotionListener;
import com.solrodex.smap.scenario.core.button.ButtonItem;
import com.solrodex.smap.scenario.sorted.EffectManager;

/**
 * ボタン群の処理を一括支援
 */
public class ButtonGroup extends EffectManager implements MotionListener {
    private int hoveredId = -1;
    private int selectedId = -1;

    public ButtonGroup() {

    }

    /**
     * Walks from the head's successor until it reaches null or comes back to the head. It returns
     * the first button whose id matches, or null if none does. With duplicate ids, the button
     * appended earlier wins.
     */
    public ButtonItem findItem(int id) {
        ButtonItem sprite = null;
        for (ListNode node = getHead().next(); node != null; node = node.next()) {
            if (isHead(node)) {
                break;
            }
            sprite = ((ButtonItem) node);

            if (sprite.getId() == id) {
                return sprite;
            }
            sprite = null;
        }
        return sprite;
    }

    public void addItem(int id, ButtonItem item) {
        item.setId(id);
        append(item);
    }

    @Override
    public boolean update(CanvasRenderer renderer) {
        // Uses a zero offset, so the touch coordinates are taken as given.
        PointF pt = new PointF(0, 0);
        return this.update(renderer, pt);
    }

    @Override
    public boolean update(CanvasRenderer renderer, PointF pt) {
        selectedId = -1;
        // Moves the touch point into the group's own coordinates by subtracting the group origin.
        PointF newPt = new PointF(renderer.getTouchCurrent().x - pt.x, renderer.getTouchCurrent().y - pt.y);

        if (renderer.hasTouchStart()) {
            // There is no break on a hit, so where buttons overlap, the last matching one in the
            // list becomes hovered.
            for (ListNode node = getHead().next(); node != null; node = node.next()) {
                if (isHead(node)) {
                    break;
                }
                ButtonItem sprite = ((ButtonItem) node);
                // カーソルが当たったかどうか
                if (sprite.contains(newPt.x, newPt.y)) {
                    hoveredId = sprite.getId();
                }
            }
        }
        if (renderer.hasTouchEnd()) {
            if (hoveredId != -1) {
                ButtonItem sprite = findItem(hoveredId);
                // 該当スプライトが存在する場合
                if (sprite != null) {
                    // 該当スプライトが選択されたかどうか
                    if (sprite.contains(newPt.x, newPt.y)) {
                        selectedId = hoveredId;
                    }
                }
                hoveredId = -1;
            }
        }
        return false;
    }

    @Override
    public void onRelease() {
        selectedId = -1;
        hoveredId = -1;
    }

    @Override
    public void draw(CanvasRenderer renderer, PointF pt) {
        for (ListNode node = getHead().next(); node != null; node = node.next()) {
            if (isHead(node)) {
                break;
            }
            ButtonItem sprite = ((ButtonItem) node);
            if (sprite.getId() == hoveredId) {
                if (sprite.isHit(renderer.getTouchCurrent().x, renderer.getTouchCurrent().y, pt)) {
                    sprite.drawState(1, renderer, pt);
                } else {
                    sprite.draw(renderer, pt);
                }
            } else {
                sprite.draw(renderer, pt);
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public boolean hasHover() {
        return hoveredId != -1;
    }
}

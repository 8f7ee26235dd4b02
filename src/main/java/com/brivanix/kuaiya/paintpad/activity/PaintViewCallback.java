package com.brivanix.kuaiya.paintpad.activity;

import com.brivanix.kuaiya.paintpad.tool.Lifecycle;

/**
 * Ties the paint view's strokes to the pad's panels and buttons.
 */
final class PaintViewCallback implements Lifecycle {
    final DmPaintPad activity;

    PaintViewCallback(DmPaintPad activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
    }

    /**
     * A stroke was committed: there is something to undo, save, share and send.
     */
    @Override
    public void stop() {
        activity.enableUndoButton();
        activity.setButtonEnabled(true);
    }

    @Override
    public void reset() {
        if (activity.isChoiceShown()) {
            activity.setAllLayoutInvisable();
        }
    }

    /**
     * While a panel is shown, a touch on the canvas only closes it.
     */
    @Override
    public boolean isActive() {
        return activity.isChoiceShown();
    }
}

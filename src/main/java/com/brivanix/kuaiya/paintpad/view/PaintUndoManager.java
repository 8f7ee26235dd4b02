/*
 * Keeps a bounded undo history of TouchTool strokes drawn on a PaintView. When the undo list is
 * full, its oldest stroke moves to an archive that can no longer be undone but is still redrawn.
 * undo() and redo() move the newest stroke between the two stacks. Each then resets paintView's
 * canvas to the original bitmap, or to a blank bitmap of the stored size. It replays the archived
 * strokes and then the undo stack, and invalidates the view. addAction does not empty the redo
 * stack; callers use clearRedo for that.
 */
package com.brivanix.kuaiya.paintpad.view;

import android.graphics.Canvas;

import com.brivanix.kuaiya.paintpad.tool.TouchTool;

import java.util.ArrayList;

public final class PaintUndoManager {

    /**
     * A value of zero or less disables the cap. With 3, adding a fourth stroke archives the first
     * and leaves three undoable.
     */
    private int maxSize;
    private ArrayList undoStack;
    private ArrayList redoStack;
    /**
     * Shrinks only in clear(). It is replayed before undoStack so the older strokes stay
     * underneath the newer ones.
     */
    private ArrayList archivedActions;
    final PaintView hostView;
    private PaintView paintView;

    /**
     * hostView is read only to check whether an original bitmap exists; all resetting and drawing
     * targets paintView.
     */
    public PaintUndoManager(PaintView hostView, PaintView paintView, int maxUndoCounts) {
        this.hostView = hostView;
        undoStack = new ArrayList();
        redoStack = new ArrayList();
        archivedActions = new ArrayList();
        this.paintView = paintView;
        maxSize = maxUndoCounts;
    }

    /**
     * A null action is ignored.
     */
    public final void addAction(TouchTool Action) {
        if (Action == null) {
            return;
        }
        if (undoStack.size() == maxSize && maxSize > 0) {
            TouchTool tempTouchTool = (TouchTool) undoStack.get(0);
            archivedActions.add(tempTouchTool);
            undoStack.remove(0);
        }
        undoStack.add(Action);
    }

    /**
     * Still true after every undoable stroke is undone while archived strokes remain.
     */
    public final boolean hasActions() {
        return !undoStack.isEmpty() || !archivedActions.isEmpty();
    }

    public final void clear() {
        redoStack.clear();
        undoStack.clear();
        archivedActions.clear();
    }

    public final void undo() {
        TouchTool tempTouchTool;

        // Strokes paint over each other and cannot be erased one at a time, so the whole picture
        // is rebuilt from the base bitmap on every undo.
        if (canUndo() && paintView != null) {
            tempTouchTool = (TouchTool) undoStack.get(this.undoStack.size() - 1);
            this.redoStack.add(tempTouchTool);
            this.undoStack.remove(this.undoStack.size() - 1);

            if (hostView.mOrgBitMap != null)
                paintView.setTempForeBitmap(paintView.mOrgBitMap);
            else
                paintView.createCanvasBitmap(paintView.mBitmapWidth, paintView.mBitmapHeight);
            Canvas canvas = paintView.mCanvas;
            // 用archivedActions进行绘制
            for (TouchTool Action : (ArrayList<TouchTool>) this.archivedActions) {
                Action.drawOverlay(canvas);
            }
            for (TouchTool Action : (ArrayList<TouchTool>) this.undoStack) {
                Action.drawOverlay(canvas);
            }
            paintView.invalidate();
        }
    }

    /**
     * Mirrors undo(): the restored stroke goes back on top of undoStack before the full replay.
     */
    public final void redo() {
        TouchTool tempTouchTool;
        if (canRedo() && paintView != null) {
            tempTouchTool = (TouchTool) redoStack.get(this.redoStack.size() - 1);
            this.undoStack.add(tempTouchTool);
            this.redoStack.remove(this.redoStack.size() - 1);
            if (hostView.mOrgBitMap != null)
                paintView.setTempForeBitmap(paintView.mOrgBitMap);
            else
                paintView.createCanvasBitmap(paintView.mBitmapWidth, paintView.mBitmapHeight);
            Canvas canvas = paintView.mCanvas;
            // 用archivedActions进行绘制
            for (TouchTool Action : (ArrayList<TouchTool>) this.archivedActions) {
                Action.drawOverlay(canvas);
            }
            for (TouchTool Action : (ArrayList<TouchTool>) this.undoStack) {
                Action.drawOverlay(canvas);
            }
            paintView.invalidate();
        }
    }

    public final boolean canUndo() {
        return undoStack.size() > 0;
    }

    public final boolean canRedo() {
        return redoStack.size() > 0;
    }

    public final void clearRedo() {
        this.redoStack.clear();
    }

    /**
     * Yields, for example, "canUndotrue".
     */
    @Override
    public final String toString() {
        return "canUndo" + canUndo();
    }
}

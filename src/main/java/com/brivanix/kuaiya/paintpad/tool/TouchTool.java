/*
 * Contract for a drawing tool fed touch down, move and up coordinates; it draws its content and a
 * separate overlay, and reports whether it holds a selection.
 */
package com.brivanix.kuaiya.paintpad.tool;

import android.graphics.Canvas;

public interface TouchTool {
    void draw(Canvas canvas);

    void drawOverlay(Canvas canvas);

    boolean hasSelection();

    void onTouchDown(float x, float y);

    void onTouchMove(float x, float y);

    void onTouchUp(float x, float y);

}

/*
 * Callback that draws onto a canvas using a caller-supplied paint.
 */
package com.brivanix.kuaiya.paintpad.tool;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface PaintRenderer {
    void draw(Canvas canvas, Paint paint);
}

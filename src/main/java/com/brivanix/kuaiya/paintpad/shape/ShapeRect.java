/*
 * Draws an axis-aligned rectangle spanning the brush's traced path, recomputed on every draw so it
 * stretches as the stroke grows.
 */
package com.brivanix.kuaiya.paintpad.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;

/**
 * A rectangle over the bounds of the traced path.
 */
public class ShapeRect implements PaintRenderer {
    private final Brush mBrush;

    public ShapeRect(Brush brush) {
        mBrush = brush;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF bounds = new RectF();
        // A stroke whose points span x 10 to 110 and y 20 to 70 gives a 100 by 50 rectangle.
        mBrush.getPath().computeBounds(bounds, true);
        canvas.drawRect(bounds, paint);
    }
}

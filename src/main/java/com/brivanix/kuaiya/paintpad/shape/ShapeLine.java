/*
 * Renders a brush's traced path unchanged, with the paint it is handed; the brush is kept by
 * reference, so each draw shows the path as it stands then.
 */
package com.brivanix.kuaiya.paintpad.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;

/**
 * Draws the brush's path as it was traced: freehand.
 */
public class ShapeLine implements PaintRenderer {
    private final Brush mBrush;

    public ShapeLine(Brush brush) {
        mBrush = brush;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(mBrush.getPath(), paint);
    }
}

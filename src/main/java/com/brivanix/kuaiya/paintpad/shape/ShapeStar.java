package com.brivanix.kuaiya.paintpad.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;

/**
 * A five-point star in the bounds of the traced path, its top point at the top centre.
 */
public class ShapeStar implements PaintRenderer {
    /**
     * Inner radius over outer radius of a regular five-point star.
     */
    private static final float INNER = 0.382f;
    private final Brush mBrush;

    public ShapeStar(Brush brush) {
        mBrush = brush;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF bounds = new RectF();
        mBrush.getPath().computeBounds(bounds, true);
        Path star = new Path();
        // Ten corners, 36 degrees apart, alternating outer and inner, from the top point.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + 36 * i);
            float radius = i % 2 == 0 ? 1f : INNER;
            float x = bounds.centerX() + (float) Math.cos(angle) * radius * bounds.width() / 2;
            float y = bounds.centerY() + (float) Math.sin(angle) * radius * bounds.height() / 2;
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
        canvas.drawPath(star, paint);
    }
}

package com.brivanix.kuaiya.paintpad.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;

/**
 * A triangle in the bounds of the traced path: apex at the top centre, base along the bottom.
 */
public class ShapeTriangle implements PaintRenderer {
    private final Brush mBrush;

    public ShapeTriangle(Brush brush) {
        mBrush = brush;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF bounds = new RectF();
        mBrush.getPath().computeBounds(bounds, true);
        Path triangle = new Path();
        triangle.moveTo(bounds.centerX(), bounds.top);
        triangle.lineTo(bounds.right, bounds.bottom);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}

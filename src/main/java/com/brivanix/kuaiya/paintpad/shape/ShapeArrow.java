package com.brivanix.kuaiya.paintpad.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;

/**
 * A straight arrow from the first point of the traced path to its last, with the head at the last.
 */
public class ShapeArrow implements PaintRenderer {
    /**
     * Angle between the shaft and each side of the head.
     */
    private static final double HEAD_ANGLE = Math.toRadians(30);
    private final Brush mBrush;

    public ShapeArrow(Brush brush) {
        mBrush = brush;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        PathMeasure measure = new PathMeasure(mBrush.getPath(), false);
        // A path of zero length has no direction, and getPosTan would leave both points at (0,0).
        if (measure.getLength() == 0) {
            canvas.drawPath(mBrush.getPath(), paint);
            return;
        }
        float[] start = new float[2];
        float[] end = new float[2];
        measure.getPosTan(0, start, null);
        measure.getPosTan(measure.getLength(), end, null);
        double shaft = Math.atan2(end[1] - start[1], end[0] - start[0]);
        float head = paint.getStrokeWidth() * 3 + 12;
        Path arrow = new Path();
        arrow.moveTo(start[0], start[1]);
        arrow.lineTo(end[0], end[1]);
        arrow.lineTo(end[0] - head * (float) Math.cos(shaft - HEAD_ANGLE), end[1] - head * (float) Math.sin(shaft - HEAD_ANGLE));
        arrow.moveTo(end[0], end[1]);
        arrow.lineTo(end[0] - head * (float) Math.cos(shaft + HEAD_ANGLE), end[1] - head * (float) Math.sin(shaft + HEAD_ANGLE));
        canvas.drawPath(arrow, paint);
    }
}

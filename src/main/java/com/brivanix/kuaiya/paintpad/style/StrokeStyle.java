package com.brivanix.kuaiya.paintpad.style;

import android.graphics.Paint;

/**
 * Width, colour and fill style of a stroke, and the paint a painter draws it with.
 */
public final class StrokeStyle {
    private final int width;
    private final int color;
    private final Paint.Style style;

    public StrokeStyle(int width, int color, Paint.Style style) {
        this.width = width;
        this.color = color;
        this.style = style;
    }

    /**
     * Anti-aliased, with round caps and joins.
     */
    public Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setStyle(style);
        return paint;
    }
}

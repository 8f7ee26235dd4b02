package com.brivanix.kuaiya.paintpad.painter;

import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

/**
 * The emboss brush: a pen whose stroke looks raised, lit from the top left.
 */
public class BrushPainter extends PenPainter {

    public BrushPainter(int size, int color, Paint.Style style) {
        super(size, color, style);
        mPaint.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 6, 3.5f));
    }
}

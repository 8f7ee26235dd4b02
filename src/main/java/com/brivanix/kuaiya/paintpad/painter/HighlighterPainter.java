package com.brivanix.kuaiya.paintpad.painter;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * The blur pen: a pen whose stroke has soft edges.
 */
public class HighlighterPainter extends PenPainter {

    public HighlighterPainter(int size, int color, Paint.Style style) {
        super(size, color, style);
        mPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
    }
}

package com.brivanix.kuaiya.paintpad.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.brivanix.kuaiya.paintpad.tool.TouchTool;

/**
 * Clears the pixels along the finger's path in the canvas it draws on. It traces like the pen but
 * is no Brush, so no shape is set on it.
 */
public class EraserPainter implements TouchTool {
    private final PenPainter mTrace;
    private final Paint mPaint;

    public EraserPainter(int size) {
        mTrace = new PenPainter(size, 0, Paint.Style.STROKE);
        mPaint = mTrace.getPaintStyle().createPaint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        drawOverlay(canvas);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (hasSelection()) {
            canvas.drawPath(mTrace.getPath(), mPaint);
        }
    }

    @Override
    public boolean hasSelection() {
        return mTrace.hasSelection();
    }

    @Override
    public void onTouchDown(float x, float y) {
        mTrace.onTouchDown(x, y);
    }

    @Override
    public void onTouchMove(float x, float y) {
        mTrace.onTouchMove(x, y);
    }

    @Override
    public void onTouchUp(float x, float y) {
        mTrace.onTouchUp(x, y);
    }
}

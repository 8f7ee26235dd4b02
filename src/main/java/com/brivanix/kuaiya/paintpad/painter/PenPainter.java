package com.brivanix.kuaiya.paintpad.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.brivanix.kuaiya.paintpad.style.StrokeStyle;
import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;
import com.brivanix.kuaiya.paintpad.tool.TouchTool;

/**
 * Traces the finger into a smooth path and draws it through the shape set with setPainter.
 */
public class PenPainter implements TouchTool, Brush {
    private final StrokeStyle mStyle;
    protected final Paint mPaint;
    private final Path mPath = new Path();
    private PaintRenderer mRenderer;
    private boolean mHasStroke;
    private float mX;
    private float mY;

    public PenPainter(int size, int color, Paint.Style style) {
        mStyle = new StrokeStyle(size, color, style);
        mPaint = mStyle.createPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        drawOverlay(canvas);
    }

    /**
     * Draws nothing until the finger has moved or lifted, so a touch-down alone leaves no mark.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (mHasStroke) {
            mRenderer.draw(canvas, mPaint);
        }
    }

    @Override
    public boolean hasSelection() {
        return mHasStroke;
    }

    /**
     * The zero-length segment leaves a round dot, drawn at touch-up, for a tap that never moves.
     */
    @Override
    public void onTouchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mPath.lineTo(x, y);
        mX = x;
        mY = y;
        mHasStroke = false;
    }

    /**
     * Curves through the midpoints between touch points, with the touch points as control points.
     */
    @Override
    public void onTouchMove(float x, float y) {
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;
        mHasStroke = true;
    }

    @Override
    public void onTouchUp(float x, float y) {
        mPath.lineTo(x, y);
        mHasStroke = true;
    }

    @Override
    public StrokeStyle getPaintStyle() {
        return mStyle;
    }

    @Override
    public Path getPath() {
        return mPath;
    }

    @Override
    public void setPainter(PaintRenderer painter) {
        mRenderer = painter;
    }
}

package com.brivanix.kuaiya.paintpad.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brivanix.kuaiya.paintpad.view.ImageViewTouchBase;

/**
 * The crop screen's picture with the crop window over it. Dragging inside the window moves it,
 * dragging an edge or a corner resizes it.
 */
public class CropImageView extends ImageViewTouchBase {
    /**
     * The part of the view that the window is zoomed to fill after a resize.
     */
    private static final float COMFORTABLE = 0.6f;
    private static final float MAX_ZOOM = 4f;
    CropWindow mCropWindow;
    private int mMotionEdge = CropWindow.NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropWindow != null) {
            mCropWindow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropWindow == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMotionEdge = mCropWindow.getHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionEdge != CropWindow.NONE) {
                    mCropWindow.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMotionEdge != CropWindow.NONE && mMotionEdge != CropWindow.MOVE) {
                    zoomToWindow();
                }
                mMotionEdge = CropWindow.NONE;
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /**
     * Zooms, animated, about the window's centre so that the window fills a comfortable part of
     * the view; small changes are left alone.
     */
    private void zoomToWindow() {
        RectF window = mCropWindow.getDrawRect();
        float fill = Math.min(getWidth() / window.width(), getHeight() / window.height()) * COMFORTABLE;
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, fill * getScale()));
        if (Math.abs(zoom - getScale()) / zoom > 0.1f) {
            zoomTo(zoom, window.centerX(), window.centerY(), 300f);
        }
    }
}

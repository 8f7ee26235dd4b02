package com.brivanix.kuaiya.paintpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view, with a zoom on top. The image matrix is the fit (base)
 * followed by the zoom and pan (supp), so it maps bitmap pixels to the screen.
 */
public class ImageViewTouchBase extends ImageView {
    public final Handler mHandler = new Handler();
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RotatableBitmap mBitmapDisplayed = new RotatableBitmap(null);
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable pending = mOnLayoutRunnable;
        if (pending != null) {
            mOnLayoutRunnable = null;
            pending.run();
        }
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotatableBitmap(bitmap), resetSupp);
    }

    /**
     * Before the view has a size the call is kept and run once the view is laid out.
     */
    public void setImageRotateBitmapResetBase(RotatableBitmap bitmap, boolean resetSupp) {
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new RotateBitmapRunnable(this, bitmap, resetSupp);
            return;
        }
        mBaseMatrix.reset();
        if (bitmap.getBitmap() != null) {
            // Fit the rotated bitmap into the view, centred.
            float width = bitmap.getRotatedWidth();
            float height = bitmap.getRotatedHeight();
            float scale = Math.min(getWidth() / width, getHeight() / height);
            mBaseMatrix.postConcat(bitmap.getRotationMatrix());
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        }
        setImageBitmap(bitmap.getBitmap());
        mBitmapDisplayed.setBitmap(bitmap.getBitmap());
        mBitmapDisplayed.setRotation(bitmap.getRotation());
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        setImageMatrix(matrix);
    }

    /**
     * The zoom on top of the fit: 1 when the bitmap is just fitted.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Along each axis asked for, centres the picture where it is smaller than the view, and
     * otherwise moves it so that it leaves no gap at an edge.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(rect);
        float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        mSuppMatrix.postTranslate(deltaX, deltaY);
        updateImageMatrix();
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        updateImageMatrix();
        center(true, true);
    }

    /**
     * Animates the zoom linearly over durationMs through ZoomAnimationRunnable.
     */
    public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        float startScale = getScale();
        float incrementPerMs = (scale - startScale) / durationMs;
        mHandler.post(new ZoomAnimationRunnable(this, durationMs, System.currentTimeMillis(), startScale,
                incrementPerMs, centerX, centerY));
    }
}

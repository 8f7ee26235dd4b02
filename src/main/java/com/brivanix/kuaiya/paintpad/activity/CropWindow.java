package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.ImageView;

/**
 * The crop frame over the picture. It keeps its rectangle in bitmap pixels and is drawn through
 * the image view's matrix, with the picture outside it dimmed.
 */
final class CropWindow {
    static final int NONE = 0;
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int TOP = 4;
    static final int BOTTOM = 8;
    static final int MOVE = 16;
    /**
     * How near an edge, in screen pixels, a touch grabs it.
     */
    private static final float HIT_SLOP = 20f;
    /**
     * The smallest side, in bitmap pixels.
     */
    private static final float MIN_SIZE = 16f;

    private final ImageView mView;
    private final Rect mImageRect;
    private final RectF mCropRect;
    private final boolean mCircle;
    /**
     * Width over height, or 0 when the aspect is free.
     */
    private final float mAspect;
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint();

    CropWindow(ImageView view, Rect imageRect, RectF cropRect, boolean circle, float aspect) {
        mView = view;
        mImageRect = imageRect;
        mCropRect = cropRect;
        mCircle = circle;
        mAspect = aspect;
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(3f);
        mOutlinePaint.setColor(0xFFFF8A00);
        mDimPaint.setColor(0x88000000);
    }

    /**
     * The crop in bitmap pixels, always within the bitmap.
     */
    Rect getCropRect() {
        Rect rect = new Rect();
        mCropRect.round(rect);
        rect.intersect(mImageRect);
        return rect;
    }

    /**
     * The crop in screen pixels.
     */
    RectF getDrawRect() {
        RectF rect = new RectF(mCropRect);
        mView.getImageMatrix().mapRect(rect);
        return rect;
    }

    void draw(Canvas canvas) {
        Path outline = new Path();
        if (mCircle) {
            outline.addOval(getDrawRect(), Path.Direction.CW);
        } else {
            outline.addRect(getDrawRect(), Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(outline, Region.Op.DIFFERENCE);
        canvas.drawPaint(mDimPaint);
        canvas.restore();
        canvas.drawPath(outline, mOutlinePaint);
    }

    /**
     * Which edges (LEFT, RIGHT, TOP, BOTTOM, a corner is two), MOVE inside, or NONE outside.
     */
    int getHit(float x, float y) {
        RectF r = getDrawRect();
        if (x < r.left - HIT_SLOP || x > r.right + HIT_SLOP || y < r.top - HIT_SLOP || y > r.bottom + HIT_SLOP) {
            return NONE;
        }
        int edges = NONE;
        if (Math.abs(x - r.left) < HIT_SLOP) {
            edges |= LEFT;
        } else if (Math.abs(x - r.right) < HIT_SLOP) {
            edges |= RIGHT;
        }
        if (Math.abs(y - r.top) < HIT_SLOP) {
            edges |= TOP;
        } else if (Math.abs(y - r.bottom) < HIT_SLOP) {
            edges |= BOTTOM;
        }
        return edges == NONE ? MOVE : edges;
    }

    /**
     * Moves the window, or grows it by the drag on the edges grabbed, by dx, dy screen pixels. It
     * grows about its centre, keeps its aspect when one is set, and stays inside the picture.
     */
    void handleMotion(int edge, float dx, float dy) {
        RectF screen = getDrawRect();
        dx *= mCropRect.width() / screen.width();
        dy *= mCropRect.height() / screen.height();
        RectF r = new RectF(mCropRect);
        if (edge == MOVE) {
            r.offset(dx, dy);
        } else {
            float growX = (edge & LEFT) != 0 ? -dx : (edge & RIGHT) != 0 ? dx : 0;
            float growY = (edge & TOP) != 0 ? -dy : (edge & BOTTOM) != 0 ? dy : 0;
            if (mAspect > 0) {
                if (growX != 0) {
                    growY = growX / mAspect;
                } else {
                    growX = growY * mAspect;
                }
            }
            r.inset(-growX, -growY);
            if (r.width() < MIN_SIZE || r.height() < MIN_SIZE
                    || r.width() > mImageRect.width() || r.height() > mImageRect.height()) {
                return;
            }
        }
        r.offset(Math.max(0, mImageRect.left - r.left) + Math.min(0, mImageRect.right - r.right),
                Math.max(0, mImageRect.top - r.top) + Math.min(0, mImageRect.bottom - r.bottom));
        mCropRect.set(r);
        mView.invalidate();
    }
}

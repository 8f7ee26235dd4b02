/*
 * Pairs a Bitmap with a rotation in degrees and reports the width and height the bitmap occupies
 * once rotated. It also builds the Matrix that draws it that way.
 */
package com.brivanix.kuaiya.paintpad.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotatableBitmap
{
    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        rotation = 0;
    }

    /**
     * An odd multiple of 90 swaps the sides: 90 and 270 give true. -90 gives -1 % 2 = -1, also
     * true. 45 gives 0, so false.
     */
    private boolean isSwapped()
    {
        if(rotation / 90 % 2 != 0)
            return true;
        else
            return false;
    }

    public final int getRotation()
    {
        return rotation;
    }

    public final void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    public final void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Centres the bitmap on the origin, rotates it, then moves its centre to the middle of the
     * rotated bounds. For 100x60 at 90 degrees: translate (-50,-30), rotate, translate (30,50).
     */
    public final Matrix getRotationMatrix()
    {
        Matrix matrix = new Matrix();
        if(rotation != 0)
        {
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    public final int getRotatedHeight()
    {
        if(isSwapped())
            return bitmap.getWidth();
        else
            return bitmap.getHeight();
    }

    public final int getRotatedWidth()
    {
        if(isSwapped())
            return bitmap.getHeight();
        else
            return bitmap.getWidth();
    }
}

/*
 * Reads the crop view's current image matrix and computes a scale factor for the working bitmap.
 * It then posts a FaceDetectResultRunnable to the crop screen's handler, passing itself along.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class ScaledBitmapRunnable implements Runnable {

    final CropImage cropImage;
    Matrix imageMatrix;
    float scale;
    int faceCount;
    FaceDetector.Face faces[];

    ScaledBitmapRunnable(CropImage cropImage) {
        this.cropImage = cropImage;
        scale = 1.0F;
        faces = new FaceDetector.Face[3];
    }

    public final void run() {
        imageMatrix = cropImage.mImageView.getImageMatrix();
        Bitmap scaled = null;
        if (cropImage.mBitmap != null) {
            // Bitmaps wider than 256 pixels are shrunk to 256 wide. A 1024-wide image gives scale
            // 0.25, which is later inverted to 4.0, the factor from the shrunk copy back to full
            // size; narrower bitmaps keep 1.0 both ways.
            if (cropImage.mBitmap.getWidth() > 256)
                scale = 256F / cropImage.mBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            scaled = Bitmap.createBitmap(cropImage.mBitmap, 0, 0,
                    cropImage.mBitmap.getWidth(), cropImage.mBitmap.getHeight(),
                    matrix, true);
        }
        scale = 1.0F / scale;
        if (scaled != null && scaled != cropImage.mBitmap)
            scaled.recycle();
        cropImage.mHandler.post(new FaceDetectResultRunnable(this));
    }
}

/*
 * Runs on the crop screen's handler thread and swaps a new bitmap into the image view, recycling
 * the old one, unless the new one is null or already current. The view is then centred if its
 * scale is 1.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class UpdateBitmapTask implements Runnable {

    final FaceDetectRunnable parent;
    final Bitmap bitmap;
    final CountDownLatch latch;

    UpdateBitmapTask(FaceDetectRunnable parent, Bitmap bitmap,
            CountDownLatch latch) {
        this.parent = parent;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    public final void run() {
        if (bitmap != parent.cropImage.mBitmap && bitmap != null) {
            parent.cropImage.mImageView.setImageBitmapResetBase(bitmap, true);
            parent.cropImage.mBitmap.recycle();
            parent.cropImage.mBitmap = bitmap;
        }
        if (parent.cropImage.mImageView.getScale() == 1.0F)
            parent.cropImage.mImageView.center(true, true);
        // Counting down last means the FaceDetectRunnable waiting on the latch resumes only after
        // the view has been updated.
        latch.countDown();
    }
}

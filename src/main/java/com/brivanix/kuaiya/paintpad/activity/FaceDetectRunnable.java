/*
 * Runs the crop screen's face detection step after first having the handler's thread refresh the
 * image view. The latch blocks run until UpdateBitmapTask counts down, so mRunFaceDetection starts
 * only after that update.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class FaceDetectRunnable implements Runnable {

    final CropImage cropImage;

    FaceDetectRunnable(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    public final void run() {
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap bitmap = cropImage.mBitmap;
        cropImage.mHandler.post(new UpdateBitmapTask(this, bitmap, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        cropImage.mRunFaceDetection.run();
    }
}

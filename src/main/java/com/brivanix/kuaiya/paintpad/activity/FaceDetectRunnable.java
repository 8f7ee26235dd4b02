package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

/**
 * Pushes the bitmap update to the handler's thread and blocks until it has run, then runs face
 * detection.
 */
final class FaceDetectRunnable implements Runnable {

    final CropImage cropImage;

    FaceDetectRunnable(CropImage cropimage) {
        cropImage = cropimage;
    }

    public final void run() {
        CountDownLatch countdownlatch = new CountDownLatch(1);
        Bitmap bitmap = cropImage.mBitmap;
        cropImage.mHandler.post(new UpdateBitmapTask(this, bitmap, countdownlatch));
        try {
            countdownlatch.await();
        } catch (InterruptedException interruptedexception) {
            // An interrupt while waiting is rethrown unchecked, and detection is skipped.
            throw new RuntimeException(interruptedexception);
        }
        cropImage.mRunFaceDetection.run();
    }
}

/*
 * Carries one cropped bitmap and hands it to CropImage.saveOutput when run, so the save can be
 * posted to whichever thread executes it.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Bitmap;

final class SaveOutputRunnable implements Runnable {

    final CropImage cropImage;
    final Bitmap bitmap;

    SaveOutputRunnable(CropImage cropImage, Bitmap bitmap) {
        this.cropImage = cropImage;
        this.bitmap = bitmap;
    }

    public final void run() {
        cropImage.saveOutput(bitmap);
    }
}

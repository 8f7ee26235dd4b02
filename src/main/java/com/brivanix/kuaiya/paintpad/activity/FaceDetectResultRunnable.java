package com.brivanix.kuaiya.paintpad.activity;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Runs on the main thread when detection ends and sets up the crop window. No faces are found,
 * so the window is the default one: centred, four fifths of the picture's shorter side, at the
 * crop's aspect when one is set (a circle crop is 1:1).
 */
final class FaceDetectResultRunnable implements Runnable {
    final ScaledBitmapRunnable detection;

    FaceDetectResultRunnable(ScaledBitmapRunnable detection) {
        this.detection = detection;
    }

    @Override
    public void run() {
        CropImage cropImage = detection.cropImage;
        int width = cropImage.mBitmap.getWidth();
        int height = cropImage.mBitmap.getHeight();
        float aspect = 0;
        if (cropImage.mCircleCrop) {
            aspect = 1;
        } else if (cropImage.mAspectX != 0 && cropImage.mAspectY != 0) {
            aspect = cropImage.mAspectX / cropImage.mAspectY;
        }
        float cropWidth = Math.min(width, height) * 4 / 5f;
        float cropHeight = cropWidth;
        if (aspect > 1) {
            cropHeight = cropWidth / aspect;
        } else if (aspect > 0) {
            cropWidth = cropHeight * aspect;
        }
        float left = (width - cropWidth) / 2;
        float top = (height - cropHeight) / 2;
        RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);
        CropWindow window = new CropWindow(cropImage.mImageView, new Rect(0, 0, width, height), cropRect,
                cropImage.mCircleCrop, aspect);
        cropImage.mImageView.mCropWindow = window;
        cropImage.mCrop = window;
        cropImage.mImageView.invalidate();
    }
}

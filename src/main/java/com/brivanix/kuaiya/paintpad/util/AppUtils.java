package com.brivanix.kuaiya.paintpad.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * A new bitmap turned clockwise by degrees; the source is recycled when a new one is made.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Shows a progress dialog while job runs on a new thread. The crop screen's jobs wait for work
     * they post to the main thread, so they must not run on it. The dialog is dismissed through
     * handler when the job ends.
     */
    public static void runWithProgress(Activity activity, String message, final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }
}

/*
 * Runs on the main thread to put a decoded bitmap into the task's view, but only if the view's
 * ViewTag still carries the task's request id.
 */
package com.brivanix.kuaiya.thumbnail;

import android.graphics.Bitmap;

final class ImageSetTask implements Runnable {
    final ImageLoadTask task;
    final Bitmap bitmap;

    ImageSetTask(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    public final void run() {
        ViewTag viewTag = (ViewTag) this.task.imageView.getTag();
        if ((this.bitmap != null) && (this.task.requestId == viewTag.requestId)) {
            this.task.imageView.setImageBitmap(this.bitmap);
        }
    }
}

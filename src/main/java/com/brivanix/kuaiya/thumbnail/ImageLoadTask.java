/*
 * Worker-thread step of the thumbnail loader: decodes one file's thumbnail, posts it to the view
 * on the main thread, and stores it in diskCache. The view's tag must be a ViewTag. Its request id
 * is checked before decoding and again by ImageSetTask before display, so a view reused for
 * another request gets no stale image.
 */
package com.brivanix.kuaiya.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public final class ImageLoadTask implements Runnable {
    final ThumbnailLoader loader;
    int requestId;
    ImageView imageView;
    private String url;

    public ImageLoadTask(ThumbnailLoader loader, String url,
                         ImageView imageView, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
        this.url = url;
        this.imageView = imageView;
    }

    public final void run() {
        if (((ViewTag) imageView.getTag()).requestId == requestId) {
            Bitmap bitmap = loader.thumbnailHelper.decodeThumbnail(url);
            if (bitmap != null) {
                new Handler(Looper.getMainLooper()).post(new ImageSetTask(this, bitmap));
                loader.diskCache.put(url, bitmap);
                // A bitmap for request id 0 becomes lastBitmap, which loadImage then returns for
                // later id 0 calls.
                if (requestId == 0)
                    loader.lastBitmap = bitmap;
            }
        }
    }
}

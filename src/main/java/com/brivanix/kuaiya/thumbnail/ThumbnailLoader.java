/*
 * Entry point for asynchronous thumbnails. loadImage serves request id 0 from lastBitmap,
 * otherwise tries diskCache, and otherwise queues an ImageLoadTask on a single low-priority
 * worker, so decodes run one at a time in submission order. After release shuts the executor down,
 * the executor rejects any further queued decode.
 */
package com.brivanix.kuaiya.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.brivanix.kuaiya.paintpad.util.BitmapDiskCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailLoader {
    private static boolean enabled = true;

    private ExecutorService executor;
    private Context context;
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Last bitmap shown for request id 0; once set, it answers every later id 0 call whatever the
     * url.
     */
    Bitmap lastBitmap;
    BitmapDiskCache diskCache;
    ThumbnailDecoder thumbnailHelper;

    public ThumbnailLoader(Context context) {
        this.context = context;
        this.diskCache = BitmapDiskCache.getInstance(context);
        this.thumbnailHelper = ThumbnailDecoder.getInstance(this.context);
        this.executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory(this));
    }

    public static void reset() {
    }

    public final void loadImage(String url, ImageView view, int requestId) {
        if ((requestId == 0) && (this.lastBitmap != null)) {
            view.setImageBitmap(this.lastBitmap);
            return;
        }
        Bitmap bitmap = this.diskCache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            if (requestId == 0) {
                this.lastBitmap = bitmap;
            }
            return;
        }
        ImageLoadTask task =
                new ImageLoadTask(this, url, view, requestId);
        this.executor.execute(task);
    }

    public final void release() {
        this.executor.shutdown();
    }
}

/*
 * Process-wide singleton that decodes a small thumbnail from an image file path. decodeThumbnail
 * first reads only the image bounds, then computeSampleSize picks a power-of-two or multiple-of-8
 * sample step. The image is then decoded again in RGB_565 from the same descriptor. The
 * constructor also looks up AssetManager and Resources constructors by reflection and records the
 * outcome in reflectionReady. Any failure, including running out of memory, returns null; running
 * out of memory also empties the shared diskCache.
 */
package com.brivanix.kuaiya.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brivanix.kuaiya.paintpad.util.BitmapDiskCache;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ThumbnailDecoder {
    private static ThumbnailDecoder instance;
    private final PackageManager packageManager;
    private final Resources resources;
    private final DisplayMetrics metrics;
    private final Configuration configuration;
    private Class[] ctorParamTypes;
    private Object[] constructorArgs;
    private Constructor resourcesCtor;
    private Method addAssetPathMethod;
    private Constructor assetManagerCtor;
    private Object[] addPathArgs;

    private float density;
    private Context context;
    BitmapDiskCache diskCache;
    private ContentResolver resolver;

    /**
     * True only when every reflective lookup in the constructor succeeded.
     */
    boolean reflectionReady;

    /**
     * The given context is kept in the singleton for as long as the process holds the instance.
     */
    private ThumbnailDecoder(Context context) {
        constructorArgs = new Object[3];
        addPathArgs = new Object[1];

        this.context = context;
        diskCache = BitmapDiskCache.getInstance(this.context);
        resolver = context.getContentResolver();
        density = this.context.getResources().getDisplayMetrics().density;

        packageManager = context.getPackageManager();
        resources = context.getResources();
        metrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();
        Class metricsClazz = metrics.getClass();
        Class configClazz = configuration.getClass();
        Class resourcesClazz = resources.getClass();
        try {
            // Looks up AssetManager's public no-arg constructor, its declared
            // addAssetPath(String), and a Resources constructor taking (AssetManager,
            // DisplayMetrics, Configuration); any failure leaves reflectionReady false.
            Class assetManagerClazz = Class.forName("android.content.res.AssetManager");
            assetManagerCtor = assetManagerClazz.getConstructor();
            addAssetPathMethod = assetManagerClazz.getDeclaredMethod("addAssetPath", String.class);
            ctorParamTypes = new Class[]{assetManagerClazz, metricsClazz, configClazz};
            resourcesCtor = resourcesClazz.getConstructor(ctorParamTypes);
            // The AssetManager slot starts as null; the other two slots reuse this context's
            // metrics and configuration.
            constructorArgs = new Object[]{null, this.metrics, this.configuration};
            reflectionReady = true;
        } catch (Exception e) {
            Log.e("DmThumbnailUtils", "CANNOT FIND AssetManager", e);
            e.printStackTrace();
            reflectionReady = false;
        }
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest step that keeps w*h/step² at or below maxNumOfPixels, and
        // initialSize is the largest step that keeps both sides at or above minSideLength. Example
        // at density 1.5, with values 80 and 6400: a 1600x1200 image gives lowerBound 18 and
        // initialSize 15, so 18 wins and rounds up to 24, decoding about 66x50.
        int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int initialSize = (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        if (initialSize < lowerBound) {
            // use the larger one when there is no overlapping zone.
            initialSize = lowerBound;
        }

        // round up to a power of two up to 8, above that to a multiple of 8
        int roundedSize;
        // Example: a 320x240 image gives lowerBound 4 and initialSize 3, so 4 is used and the
        // decode is 80x60. Zero sizes give 1, so the result is never below 1.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * The first caller's context is kept, and contexts passed later are ignored.
     */
    public static synchronized ThumbnailDecoder getInstance(Context context) {
        if (instance == null)
            instance = new ThumbnailDecoder(context);
        return instance;
    }

    public final Bitmap decodeThumbnail(String path) {

        // Both limits scale with density relative to 1.5: at density 3.0 they become 160 and
        // 12800. They are passed as minSideLength and maxNumOfPixels.
        int width = (int) (80.0F * density / 1.5D);
        int height = (int) (6400.0F * density / 1.5D);
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            String state = Environment.getExternalStorageState();
            // Unless external storage is mounted, read-only included, nothing is read and null is
            // returned.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                fis = new FileInputStream(path);
                FileDescriptor fd = fis.getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // The first pass fills only outWidth and outHeight; the second pass decodes pixels
                // at the chosen sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                // An outWidth or outHeight of -1 means the bounds could not be read, so no bitmap
                // is decoded.
                if ((!options.mCancel) && (options.outWidth != -1) && (options.outHeight != -1)) {
                    options.inSampleSize = computeSampleSize(options, width,
                            height);
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    // RGB_565 uses two bytes per pixel and drops alpha.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                }
            }
        } catch (OutOfMemoryError error) {
            // Running out of memory empties diskCache and returns null instead of propagating the
            // error.
            diskCache.clear();
            Log.e("DmThumbnailUtils", "outofmemory");
        } catch (Exception e) {
            // Other failures, such as a missing file, are logged and give null.
            Log.e("DmThumbnailUtils", "", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}

package com.brivanix.kuaiya.paintpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

/**
 * Decodes the pictures the pad opens and turns its layers into bytes.
 */
public final class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * picData is a file path or a URI string. Null, or a picture that cannot be read, gives null.
     */
    public static Bitmap decodeBitmap(String picData, Context context) {
        if (picData == null) {
            return null;
        }
        try {
            return UriBitmapLoader.load(context, picData);
        } catch (IOException | URISyntaxException e) {
            Log.e(TAG, "cannot read " + picData, e);
            return null;
        }
    }

    /**
     * Decodes the stream sampled down by a power of two, as far as the result still covers
     * width x height. A 2000x1500 picture for 500x500 is decoded at sample 2, 1000x750.
     */
    public static Bitmap decodeSampledBitmap(InputStream in, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A mutable copy, or null for null.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}

/*
 * Turns a path or URI string into a bitmap with two decodes through the content resolver: the
 * first reads only the picture's size, and the second decodes it sampled down by a power of two. A
 * size that cannot be read gives null, and a malformed URI string throws URISyntaxException.
 */
package com.brivanix.kuaiya.paintpad.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Decodes a picture named by a file: or content: URI, or by a plain path, at about screen size.
 */
public final class UriBitmapLoader {

    private UriBitmapLoader() {
    }

    public static Bitmap load(Context context, String uri) throws IOException, URISyntaxException {
        Uri source;
        // A string starting with the path separator is a plain path; making it a file: URI lets
        // both kinds open through the resolver.
        if (uri.startsWith(File.separator)) {
            source = Uri.fromFile(new File(uri));
        } else {
            // Checks the syntax: a malformed URI throws here.
            new URI(uri);
            source = Uri.parse(uri);
        }
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, source, options);
        // A size of zero or less after the bounds pass means BitmapFactory could not read the
        // stream as a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Halved until neither side is more than twice the screen's.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        // On a 1080x1920 screen a 4000x3000 picture stops at sample 2, 2000x1500, since 2000 is
        // not over 2160.
        while (options.outWidth / options.inSampleSize > 2 * metrics.widthPixels
                || options.outHeight / options.inSampleSize > 2 * metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(resolver, source, options);
    }

    private static Bitmap decode(ContentResolver resolver, Uri source, BitmapFactory.Options options) throws IOException {
        // Each pass opens a fresh stream, because the bounds pass has already consumed the first
        // one.
        InputStream in = resolver.openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            AppUtils.closeQuietly(in);
        }
    }
}

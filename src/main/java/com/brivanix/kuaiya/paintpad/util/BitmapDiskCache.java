package com.brivanix.kuaiya.paintpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thumbnails kept as PNG files in the app's cache folder, one file per key.
 */
public final class BitmapDiskCache {
    private static BitmapDiskCache instance;
    private final File dir;

    private BitmapDiskCache(Context context) {
        dir = new File(context.getCacheDir(), "thumbnails");
    }

    public static synchronized BitmapDiskCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapDiskCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when nothing is kept under the key.
     */
    public Bitmap get(String key) {
        File file = fileFor(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void put(String key, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // The system may empty the cache folder at any time, so it is made on every write.
            dir.mkdirs();
            out = new FileOutputStream(fileFor(key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            fileFor(key).delete();
        } finally {
            AppUtils.closeQuietly(out);
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Keys are paths, so the file is named by the key's MD5.
     */
    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

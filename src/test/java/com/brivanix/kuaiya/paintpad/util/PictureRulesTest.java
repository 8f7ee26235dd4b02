/*
 * Checks the rules the pad's picture loading rests on. BitmapLoader halves a picture only while it
 * still covers the requested size, and loading a URI samples it toward the screen size. Null,
 * missing or non-image input gives null, and a malformed URI throws. AppUtils.rotateBitmap turns
 * clockwise and recycles its source.
 */
package com.brivanix.kuaiya.paintpad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;

/**
 * The rules the pad's picture loading rests on: sampling, and null or unreadable input.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureRulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Real PNG bytes from BitmapLoader.toByteArray, so decoding goes through the same encoder the
     * app uses.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        return BitmapLoader.toByteArray(bitmap);
    }

    static Bitmap sampled(byte[] data, int width, int height) throws Exception {
        return BitmapLoader.decodeSampledBitmap(new ByteArrayInputStream(data), width, height);
    }

    @Test
    public void samplingHalvesOnlyWhileTheResultStillCoversTheSize() throws Exception {
        byte[] data = png(400, 300);
        // From 400×300 at 100×100, one halving gives 200×150. A second would give a height of 75,
        // below 100, so the width stays 200.
        assertEquals(200, sampled(data, 100, 100).getWidth());
        // At 50×50 the picture is halved twice to 100×75. A third halving would give a width of 50
        // but a height of 37, below 50.
        assertEquals(75, sampled(data, 50, 50).getHeight());
        // A requested width of 300 already blocks the first halving, which would give 200, so the
        // full 400 comes back.
        assertEquals(400, sampled(data, 300, 10).getWidth());
        assertEquals(400, sampled(data, 0, 0).getWidth());
    }

    @Test
    public void aUriPictureIsSampledToAboutTheScreen() throws Exception {
        File file = new File(context.getFilesDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(1400, 300));
        }
        // The screen is 320 wide: 1400 is halved twice, to no more than 640.
        Bitmap bitmap = UriBitmapLoader.load(context, "file://" + file.getPath());
        assertEquals(350, bitmap.getWidth());
        assertEquals(Color.MAGENTA, bitmap.getPixel(10, 10));
        // Decoding the plain path gives the same 350-pixel width as the URI load.
        assertEquals(350, BitmapLoader.decodeBitmap(file.getPath(), context).getWidth());
    }

    @Test
    public void nullUnreadableAndMalformedInputs() throws Exception {
        assertNull(BitmapLoader.decodeBitmap(null, context));
        assertNull(BitmapLoader.decodeBitmap("/no/such.png", context));
        File text = new File(context.getFilesDir(), "text.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // Bytes that are not a picture give null, not an exception.
        assertNull(BitmapLoader.decodeBitmap(text.getPath(), context));
        assertNull(BitmapLoader.copyBitmap(null));
        try {
            UriBitmapLoader.load(context, "file://bad path^");
            // An AssertionError is not a URISyntaxException, so it escapes the catch and fails the
            // test if no exception is thrown.
            throw new AssertionError("a malformed URI is refused");
        } catch (URISyntaxException expected) {
        }
    }

    @Test
    public void rotationTurnsClockwise() {
        // A 4×2 bitmap with red only at its top-left corner. Turned 90° clockwise it becomes 2×4,
        // with that corner at (1, 0).
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap rotated = AppUtils.rotateBitmap(bitmap, 90);
        assertEquals(2, rotated.getWidth());
        assertEquals(Color.RED, rotated.getPixel(1, 0));
        assertTrue(bitmap.isRecycled());
    }
}

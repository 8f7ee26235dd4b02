/*
 * Drives the paint pad through PadSupport to check four things: Save writes the canvas to the
 * doodle folder, Send hands back the saved file and the imei extra as the activity result, a
 * picture given at launch becomes the paper, and PaintView stacks its layers. Every check decodes
 * real pixels from saved files, snapshots or PNG bytes and compares them with the PAPER and INK
 * colours. Each test builds its own PadSupport, so storage, the bound service and the activity
 * start fresh.
 */
package com.brivanix.kuaiya.paintpad.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.paintpad.view.PaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Save, send, opening with a picture, and the paint view's layers.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveSendTest {
    /**
     * Taken from PadScreenTest so both test classes expect the same paper and ink colours.
     */
    static final int PAPER = PadScreenTest.PAPER;
    static final int INK = PadScreenTest.INK;

    /**
     * A picture file of one colour in the app's files folder.
     */
    static File picture(String name, int color, int width, int height) throws Exception {
        // Fills a bitmap with one colour and writes it losslessly as a PNG, so a decoded pixel
        // must equal the colour exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Adds the named extra plus imei "IMEI-1", which the send test reads back from the result.
     */
    static Intent launch(String extra, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), DmPaintPad.class).putExtra(extra, value).putExtra("imei", "IMEI-1");
    }

    @Test
    public void saveWritesTheCanvasAndASecondSaveReplacesIt() throws Exception {
        PadSupport s = new PadSupport();
        // A horizontal stroke along y = 50 from x = 20 to 200, so (100, 50) is ink while (100,
        // 100) stays paper.
        s.stroke(20, 50, 200, 50);
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_save_paper_button);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] first = PadSupport.doodles();
        assertEquals(1, first.length);
        Bitmap saved = BitmapFactory.decodeFile(first[0].getPath());
        assertEquals(s.pad.mPaintView.getCanvasHeight(), saved.getHeight());
        assertEquals(INK, saved.getPixel(100, 50));
        assertEquals(PAPER, saved.getPixel(100, 100));
        // Waits over a second so the next save falls in a later clock second; the folder must then
        // hold one file with a new name that shows the second stroke.
        Thread.sleep(1100);
        s.stroke(20, 100, 200, 100);
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_save_paper_button);
        File[] second = PadSupport.doodles();
        assertEquals(1, second.length);
        assertNotEquals(first[0], second[0]);
        assertEquals(INK, BitmapFactory.decodeFile(second[0].getPath()).getPixel(100, 100));
    }

    @Test
    public void sendReturnsTheSavedFileAndImei() throws Exception {
        PadSupport s = new PadSupport(launch("argument", "x"));
        s.stroke(20, 50, 200, 50);
        // Saving near the start of a second, as PadSupport's helper arranges, keeps the file Send
        // reports equal to the one doodles() lists first.
        s.saveAtStartOfSecond();
        s.click(R.id.imageButtonSend);
        assertEquals(Activity.RESULT_OK, shadowOf(s.pad).getResultCode());
        Intent result = shadowOf(s.pad).getResultIntent();
        assertEquals(PadSupport.doodles()[0].getPath(), result.getStringExtra("fileName"));
        assertEquals(INK, BitmapFactory.decodeFile(result.getStringExtra("fileName")).getPixel(100, 50));
        assertEquals("IMEI-1", result.getStringExtra("imei"));
        // A successful send also finishes the activity.
        assertTrue(s.pad.isFinishing());
    }

    @Test
    public void aPictureGivenAtLaunchIsThePaper() throws Exception {
        File blue = picture("blue.png", Color.BLUE, 64, 48);
        // Tries a plain path under "path", the same path under "sendToDoodle", and a file URI
        // under "sendToDoodle".
        for (Intent intent : new Intent[] {launch("path", blue.getPath()), launch("sendToDoodle", blue.getPath()),
                launch("sendToDoodle", Uri.fromFile(blue).toString())}) {
            PadSupport s = new PadSupport(intent);
            // The picture is only 64 by 48, so blue at (150, 150) shows it fills the paper beyond
            // its own size.
            assertEquals(Color.BLUE, s.pad.mPaintView.getSnapShoot().getPixel(150, 150));
            assertTrue(s.pad.findViewById(R.id.imageButtonSend).isEnabled());
        }
        // A path that cannot be read gives plain paper instead of a failure.
        PadSupport unreadable = new PadSupport(launch("sendToDoodle", "/no/such/picture.png"));
        assertEquals(PAPER, unreadable.pad.mPaintView.getSnapShoot().getPixel(150, 150));
    }

    @Test
    public void layersAreDrawnInOrderAndTheDrawingLayerIsAPng() throws Exception {
        PaintView view = new PadSupport().pad.mPaintView;
        Bitmap back = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.RED);
        Bitmap fore = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        fore.eraseColor(Color.GREEN);
        Bitmap text = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.BLUE);
        view.setUserBackBitmap(back);
        view.setForeBitMap(fore);
        view.setTextBitmap(text);
        Bitmap snapshot = view.getSnapShoot();
        // Back is 300, fore 200 and text 100 pixels square. (50, 50) lies in all three and shows
        // the text's blue. (150, 150) shows fore over back. (250, 250) lies in back only. (310,
        // 310) is outside them all.
        assertEquals(Color.BLUE, snapshot.getPixel(50, 50));
        assertEquals(Color.GREEN, snapshot.getPixel(150, 150));
        assertEquals(Color.RED, snapshot.getPixel(250, 250));
        assertEquals(PAPER, snapshot.getPixel(310, 310));
        byte[] png = view.getBitmapArry();
        // The first four bytes are the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        Bitmap layer = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(view.getWidth(), layer.getWidth());
        // The drawing layer is the fore layer alone: green where fore lies, transparent at (250,
        // 250), where only the back picture exists.
        assertEquals(Color.GREEN, layer.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, layer.getPixel(250, 250));
    }
}

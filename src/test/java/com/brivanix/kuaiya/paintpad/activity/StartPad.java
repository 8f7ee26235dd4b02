package com.brivanix.kuaiya.paintpad.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivanix.kuaiya.paintpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the pad in Robolectric as the host app does, with the
 * extras path, sendToDoodle and imei taken from -D properties, and writes pictures of its window:
 * target/paintpad.png as it opens, target/paintpad-pen.png after a tap on the guide's cover and
 * on the pen button, which shows the palette. Surefire leaves it out of the normal run;
 * -Dtest=StartPad names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPad {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), DmPaintPad.class);
        for (String extra : new String[] {"path", "sendToDoodle", "imei"}) {
            if (System.getProperty(extra) != null) {
                launch.putExtra(extra, System.getProperty(extra));
            }
        }
        DmPaintPad pad = new PadSupport(launch).pad;
        writePicture(pad, "target/paintpad.png");
        pad.findViewById(R.id.first_start_cover).performClick();
        pad.findViewById(R.id.imageButtonPen).performClick();
        PadSupport.idle();
        writePicture(pad, "target/paintpad-pen.png");
    }

    private static void writePicture(DmPaintPad pad, String name) throws Exception {
        View window = pad.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File(name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The pad's window: " + file);
    }
}

/*
 * Checks the grid of saved doodles in DmPaintOldPaper: listing order, thumbnail size and caching,
 * opening one on the pad, cancelling, and sending the opened file. openGrid reaches the grid
 * through the pad's menu, answers the exit prompt when it shows, and builds the started activity
 * by hand; waitFor, also used by CropTest, polls with the main looper idled between checks.
 */
package com.brivanix.kuaiya.paintpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivanix.kuaiya.paintpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The grid of saved doodles, its thumbnails, and opening one on the pad.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPaperTest {
    /**
     * Checks before each sleep, up to 100 polls 50 ms apart, about 5 s in all; the final assert
     * fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            PadSupport.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ImageView icon(DmPaintOldPaper grid, int position) {
        return ((GridView) grid.findViewById(R.id.gridid)).getChildAt(position).findViewById(R.id.icon);
    }

    static int thumbnailColor(DmPaintOldPaper grid, int position) {
        Bitmap bitmap = ((BitmapDrawable) icon(grid, position).getDrawable()).getBitmap();
        // Samples the bottom-centre pixel, two rows above the thumbnail's lower edge.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 2);
    }

    /**
     * Opens the old-paper grid from the pad and waits until its thumbnails show.
     */
    static DmPaintOldPaper openGrid(PadSupport s, Intent[] started) throws InterruptedException {
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_old_paper_button);
        // The prompt shows only when the pad has unsaved drawing; the right button is the one that
        // elsewhere goes on without saving.
        if (s.pad.exitdialog != null && s.pad.exitdialog.isShowing()) {
            s.answer(R.id.dm_paintpad_exit_dialog_right);
        }
        started[0] = shadowOf(s.pad).getNextStartedActivityForResult().intent;
        DmPaintOldPaper grid = Robolectric.buildActivity(DmPaintOldPaper.class, started[0]).setup().get();
        // Up to about 5 s for both list entries, both grid cells and both thumbnails.
        waitFor(() -> grid.mList.size() == 2 && ((GridView) grid.findViewById(R.id.gridid)).getChildCount() == 2
                && thumbnailColor(grid, 0) != 0xFF9E9E9E && thumbnailColor(grid, 1) != 0xFF9E9E9E);
        return grid;
    }

    @Test
    public void savedDoodlesAreListedNewestFirstAndOneOpensOnThePad() throws Exception {
        PadSupport s = new PadSupport();
        s.stroke(20, 400, 200, 400);
        s.click(R.id.imageButtonNew);
        s.answer(R.id.dm_paintpad_exit_dialog_sure_left);
        // Keeps the two saves over a second apart, so the newer one sorts first.
        Thread.sleep(1100);
        s.pen(R.id.RadioButtonColor02);
        s.stroke(20, 50, 200, 50);
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_save_paper_button);
        File[] saved = PadSupport.doodles();
        assertEquals(2, saved.length);

        Intent[] started = new Intent[1];
        DmPaintOldPaper grid = openGrid(s, started);
        // doodles returns the older file first, so the grid's newest-first list is the reverse.
        assertEquals(Arrays.asList(saved[1].getPath(), saved[0].getPath()), grid.mList);
        assertEquals(PadScreenTest.PAPER, thumbnailColor(grid, 1));
        // 96 dp in pixels, rounded, for the square thumbnail.
        int side = Math.round(96 * grid.getResources().getDisplayMetrics().density);
        assertEquals(side, icon(grid, 0).getWidth());
        assertEquals(side, icon(grid, 0).getHeight());

        // A second look shows the kept thumbnail even though the file has changed since.
        Bitmap white = Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(saved[0])) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Moving the file's time back keeps it older, so the order and positions stay as before.
        saved[0].setLastModified(saved[1].lastModified() - 1000);
        grid = openGrid(s, started);
        // Still paper: the thumbnail kept from the first opening is shown, not the white file now
        // on disk.
        assertEquals(PadScreenTest.PAPER, thumbnailColor(grid, 1));

        GridView gridView = grid.findViewById(R.id.gridid);
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        assertTrue(grid.isFinishing());
        shadowOf(s.pad).receiveResult(started[0], shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(0xFFE53935, s.pad.mPaintView.getSnapShoot().getPixel(100, 50));
        // Opening a saved doodle leaves nothing new to save, but send is enabled.
        assertFalse(s.pad.findViewById(R.id.dm_save_paper_button).isEnabled());
        assertTrue(s.pad.findViewById(R.id.imageButtonSend).isEnabled());

        grid = openGrid(s, started);
        grid.findViewById(R.id.dm_paper_old_paper_cancel_button).performClick();
        // Cancel still returns an intent, just without a selected path, and the pad keeps its
        // drawing.
        assertNull(shadowOf(grid).getResultIntent().getStringExtra("selectedDoodlePath"));
        shadowOf(s.pad).receiveResult(started[0], shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(0xFFE53935, s.pad.mPaintView.getSnapShoot().getPixel(100, 50));

        s.click(R.id.imageButtonSend);
        assertEquals(saved[1].getPath(), shadowOf(s.pad).getResultIntent().getStringExtra("fileName"));
        // Sending the opened doodle returns its existing path and writes no third file.
        assertEquals(2, PadSupport.doodles().length);
    }
}

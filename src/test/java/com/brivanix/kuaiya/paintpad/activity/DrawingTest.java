/*
 * Drives the pad's PaintView through PadSupport gestures and checks results by reading pixels of
 * its snapshot bitmap. Covers pen colour and size, taps, emboss and blur pens, the eraser, undo
 * and redo, pinch zoom, a picture held in a pinch, and the six shapes. PAPER and INK are taken
 * from PadScreenTest so every test compares against the same default paper and ink.
 */
package com.brivanix.kuaiya.paintpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.paintpad.view.PaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drawing, erasing, undo and redo, zoom, shapes.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    static final int PAPER = PadScreenTest.PAPER;
    static final int INK = PadScreenTest.INK;
    /**
     * The colour strokes take after RadioButtonColor02 is chosen.
     */
    static final int RED = 0xFFE53935;

    /**
     * Snapshot pixels are in canvas coordinates, not screen ones; the pinch test shows the two
     * differ once zoomed.
     */
    static int pixel(PaintView view, int x, int y) {
        return view.getSnapShoot().getPixel(x, y);
    }

    @Test
    public void strokeTakesThePaletteColourAndSizeAndEnablesTheButtons() {
        PadSupport s = new PadSupport();
        s.pen(R.id.RadioButtonColor02, R.id.RadioButtonPen03);
        s.stroke(20, 100, 200, 100);
        assertEquals(RED, pixel(s.pad.mPaintView, 100, 100));
        // The stroke along y = 100 reaches 4 px from its centre line but not 6, which pins the
        // third pen's width.
        assertEquals(RED, pixel(s.pad.mPaintView, 100, 104));
        assertEquals(PAPER, pixel(s.pad.mPaintView, 100, 106));
        // A first stroke enables undo, save, share and send together.
        for (int id : new int[] {R.id.imageButtonUndo, R.id.dm_save_paper_button, R.id.dm_share_paper_button, R.id.imageButtonSend}) {
            assertTrue(s.pad.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aTapLeavesADotAndATouchOnAnOpenPanelOnlyClosesIt() {
        PadSupport s = new PadSupport();
        // A drag with only one point is a tap, which still leaves a dot.
        PadSupport.drag(s.pad.mPaintView, 50, 50);
        assertEquals(INK, pixel(s.pad.mPaintView, 50, 50));
        s.click(R.id.imageButtonPen);
        s.stroke(20, 150, 200, 150);
        assertFalse(s.pad.isChoiceShown());
        // The stroke made while the pen panel was open only closed it, so the paper stays
        // unmarked.
        assertEquals(PAPER, pixel(s.pad.mPaintView, 100, 150));
    }

    @Test
    public void embossAndBlurPensDraw() {
        PadSupport s = new PadSupport();
        s.pen(R.id.RadioButtonColor02, R.id.RadioButtonPenStyle02);
        // The style buttons switch the view's painter: 4 for the second style, 3 for the third.
        assertEquals(4, s.pad.mPaintView.getCurrentPainter());
        s.stroke(20, 50, 200, 50);
        assertNotEquals(PAPER, pixel(s.pad.mPaintView, 100, 50));
        s.pen(R.id.RadioButtonPenStyle03);
        assertEquals(3, s.pad.mPaintView.getCurrentPainter());
        s.stroke(20, 150, 200, 150);
        int blurred = pixel(s.pad.mPaintView, 100, 150);
        // Paper has red 0xFF and green 0xF8, only 7 apart, so a gap over 40 shows blurred red ink,
        // not paper; the hex string is the failure message.
        assertTrue(Integer.toHexString(blurred), Color.red(blurred) > Color.green(blurred) + 40);
    }

    @Test
    public void eraserClearsStrokesButNotThePaper() {
        PadSupport s = new PadSupport();
        s.stroke(20, 100, 200, 100);
        s.click(R.id.imageButtonEraser);
        s.click(R.id.RadioButtonEraser03);
        s.stroke(100, 60, 100, 140);
        // Erasing restores the paper colour rather than leaving transparency, and the cleared band
        // reaches x 106 but not x 110.
        assertEquals(PAPER, pixel(s.pad.mPaintView, 100, 100));
        assertEquals(PAPER, pixel(s.pad.mPaintView, 106, 100));
        assertEquals(INK, pixel(s.pad.mPaintView, 110, 100));
        assertEquals(INK, pixel(s.pad.mPaintView, 150, 100));
        s.click(R.id.imageButtonPen);
        // The first click opens the pen panel; the second closes it, since a stroke on an open
        // panel would only close it.
        s.click(R.id.imageButtonPen);
        s.stroke(20, 150, 200, 150);
        assertEquals("back to the pen", INK, pixel(s.pad.mPaintView, 100, 150));
    }

    @Test
    public void undoRemovesTheLastStrokeAndRedoBringsItBack() {
        PadSupport s = new PadSupport();
        s.stroke(20, 50, 200, 50);
        s.stroke(20, 100, 200, 100);
        s.click(R.id.imageButtonUndo);
        assertEquals(PAPER, pixel(s.pad.mPaintView, 100, 100));
        assertEquals(INK, pixel(s.pad.mPaintView, 100, 50));
        // Redo is called on the view directly, with no button involved.
        s.pad.mPaintView.redo();
        assertEquals(INK, pixel(s.pad.mPaintView, 100, 100));
        s.click(R.id.imageButtonUndo);
        assertTrue(s.pad.findViewById(R.id.imageButtonUndo).isEnabled());
        s.click(R.id.imageButtonUndo);
        assertEquals(PAPER, pixel(s.pad.mPaintView, 100, 50));
        // With both strokes undone, undo and save are disabled again.
        assertFalse(s.pad.findViewById(R.id.imageButtonUndo).isEnabled());
        assertFalse(s.pad.findViewById(R.id.dm_save_paper_button).isEnabled());
    }

    @Test
    public void pinchZoomsWithinBoundsAndStrokesLandUnderTheFinger() {
        PadSupport s = new PadSupport();
        PaintView view = s.pad.mPaintView;
        // Spread from 100 to 200 doubles the zoom about (160, 200). The pinch itself draws nothing.
        PadSupport.pinch(view, 160, 200, 100, 200);
        assertEquals(PAPER, pixel(view, 110, 200));
        for (int id : new int[] {R.id.imageButtonUndo, R.id.dm_save_paper_button, R.id.dm_share_paper_button, R.id.imageButtonSend}) {
            assertFalse(s.pad.findViewById(id).isEnabled());
        }
        s.stroke(200, 150, 280, 150);
        // At zoom 2 about (160, 200), a screen point maps to centre + (screen − centre) / 2: y 150
        // gives 200 − 25 = 175, and x 200 to 280 gives 180 to 220.
        assertEquals(INK, pixel(view, 200, 175));
        assertEquals(PAPER, pixel(view, 200, 150));
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Drawn to the screen, the same stroke appears where the finger went, at screen x 240, y
        // 150.
        assertEquals(INK, screen.getPixel(240, 150));
        // A far wider spread stops at 3.5: 70 px right of the centre is 20 canvas px.
        PadSupport.pinch(view, 160, 200, 100, 2000);
        s.stroke(230, 300, 230, 320);
        // At 3.5 the y run 300 to 320 maps to about 228.6 to 234.3, so (180, 230) is inked.
        assertEquals(INK, pixel(view, 180, 230));
    }

    @Test
    public void aPictureHeldInAPinchGrowsOnlyWithTheSpread() throws Exception {
        PadSupport s = new PadSupport();
        // A result for request 1111 adds the picture as the last child of imageLayout.
        s.pad.onActivityResult(1111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CropTest.picture())));
        ImageView image = (ImageView) s.pad.imageLayout.getChildAt(s.pad.imageLayout.getChildCount() - 1);
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(PadSupport.twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100));
        int[] widths = new int[3];
        for (int i = 0; i < widths.length; i++) {
            image.dispatchTouchEvent(PadSupport.twoFingers(time, MotionEvent.ACTION_MOVE, 100, 100, 150));
            widths[i] = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
        }
        assertEquals(420, widths[0]);
        // Repeating the same spread leaves the width where the first move put it, so the picture
        // does not keep growing.
        assertEquals(widths[0], widths[2]);
    }

    @Test
    public void eachShapeIsDrawnOverTheDraggedSpan() {
        PaintView view = new PadSupport().pad.mPaintView;
        // For each shape: points that must be inked, then points that must stay paper, the start
        // (60, 60) among them where it lies outside the figure.
        int[][][] shapes = {
                {{110, 100}, {160, 60}, {60, 140}},
                {{60, 100}, {110, 60}, {110, 100}, {30, 30}},
                {{110, 60}, {60, 100}, {160, 60}, {110, 100}, {60, 60}},
                {{110, 100}, {144, 137}, {60, 140}, {160, 60}, {0, 0}},
                {{110, 60}, {110, 140}, {110, 100}, {160, 60}, {60, 60}},
                {{110, 60}, {139, 132}, {110, 100}, {160, 60}, {60, 60}}};
        // How many leading points of each row above must be inked; the rest must be paper.
        int[] inked = {1, 2, 2, 2, 2, 2};
        for (int type = 1; type <= 6; type++) {
            // Cleared before each shape so one figure's ink cannot satisfy the next one's checks.
            view.clearAll();
            view.setCurrentShapeType(type);
            PadSupport.drag(view, 60, 60, 110, 100, 160, 140);
            int[][] points = shapes[type - 1];
            for (int i = 0; i < points.length; i++) {
                assertEquals("shape " + type + " at " + points[i][0] + "," + points[i][1], i < inked[type - 1] ? INK : PAPER,
                        pixel(view, points[i][0], points[i][1]));
            }
        }
        view.clearAll();
        view.setCurrentShapeType(4);
        PadSupport.drag(view, 80, 80);
        assertEquals(INK, pixel(view, 80, 80));
        // A tap with shape 4 inks the tap point and nothing at the origin.
        assertEquals(PAPER, pixel(view, 0, 0));
        view.clearAll();
        view.setCurrentShapeType(2);
        view.setPenStyle(Paint.Style.FILL);
        PadSupport.drag(view, 60, 60, 110, 100, 160, 140);
        // With FILL, shape 2's middle (110, 100), left as paper in the outline pass, is inked.
        assertEquals(INK, pixel(view, 110, 100));
    }
}

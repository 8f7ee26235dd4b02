/*
 * Checks how FullEditText and LineEditText pad a tap beyond their text with new lines and spaces,
 * how FullEditText cuts text at its height, and how ColorPickerDialog passes a tapped colour on.
 * Each view is placed in a bare activity and measured and laid out at 300×200 by hand. Taps go
 * straight to onTouchEvent.
 */
package com.brivanix.kuaiya.paintpad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaiya.paintpad.view.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The text widgets pad taps past their text, and the colour picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetsTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    <T extends View> T laidOut(T view) {
        // Measures and lays out at exactly 300×200 without running the looper, so line metrics and
        // getLayout are ready at once.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
        return view;
    }

    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Goes to onTouchEvent directly, skipping dispatch and any touch listener.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void fullEditTextPadsTapsWithNewLinesAndSpacesAndTrimsThemAway() {
        FullEditText edit = laidOut(new FullEditText(activity));
        edit.setText("ab");
        edit.layout(0, 0, 300, 200);
        int lineHeight = edit.getLineHeight();
        android.graphics.Rect line = new android.graphics.Rect();
        edit.getLineBounds(0, line);
        // The tap is one and a half line heights below the bottom of "ab", inside the second empty
        // line, so two new lines are added.
        tap(edit, 5, line.bottom + lineHeight + lineHeight / 2);
        assertEquals("ab\n\n", edit.getText().toString());
        edit.layout(0, 0, 300, 200);
        edit.getLineBounds(2, line);
        tap(edit, edit.getLayout().getLineWidth(2) + 35, line.centerY());
        assertEquals("ab\n\n   ", edit.getText().toString());
        // 2 letters, 2 new lines and 3 spaces put the caret at 7, after the padding.
        assertEquals(7, edit.getSelectionStart());
        // getBodyText trims the padding back off.
        assertEquals("ab", edit.getBodyText());
    }

    @Test
    public void maxLengthFilterStopsTextAtTheViewHeight() {
        FullEditText edit = laidOut(new FullEditText(activity));
        // The view's height field holds the laid-out 200.
        assertEquals(200, edit.height);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            lines.append("line ").append(i).append('\n');
        }
        edit.setText(lines);
        String kept = edit.getText().toString();
        assertTrue(kept.length() > 0);
        assertTrue(kept.length() < lines.length());
        // Forty lines do not fit in 200 pixels. What is kept must be a non-empty prefix of the
        // input whose laid-out height stays within the view.
        assertTrue(lines.toString().startsWith(kept));
        edit.layout(0, 0, 300, 200);
        assertTrue(edit.getLayout().getHeight() <= edit.height);
    }

    @Test
    public void lineEditTextPadsATapPastItsTextWithSpaces() {
        LineEditText edit = laidOut(new LineEditText(activity));
        edit.setText("ab");
        edit.layout(0, 0, 300, 200);
        // 30 pixels past the end of "ab" on the first line gives two spaces, with the caret at the
        // end.
        tap(edit, edit.getLayout().getLineWidth(0) + 30, 10);
        assertEquals("ab  ", edit.getText().toString());
        assertEquals(4, edit.getSelectionStart());
    }

    @Test
    public void aTappedColourReachesTheListenerAndClosesThePicker() {
        // A one-element array lets the lambda store the colour it is given.
        int[] picked = new int[1];
        ColorPickerDialog dialog = new ColorPickerDialog(activity, color -> picked[0] = color);
        dialog.show();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ViewGroup palette = (ViewGroup) content.getChildAt(0);
        assertEquals(9, palette.getChildCount());
        // The palette, the first child of the content, has nine entries. The fifth must give
        // 0xFF43A047 and dismiss the dialog.
        palette.getChildAt(4).performClick();
        assertEquals(0xFF43A047, picked[0]);
        assertFalse(dialog.isShowing());
    }
}

package com.brivanix.kuaiya.paintpad.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.paintpad.util.DoodlePathManager;
import com.brivanix.library.plugin.service.DmPluginSdkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the pad the way the host app does: storage mounted, the host's plugin service (the
 * stand-in) bound, the screen laid out. Also the finger gestures the tests make.
 */
public final class PadSupport {
    public static final String SERVICE_ACTION = "com.brivanix.library.plugin.service.DmPluginSdkService";

    public final DmPluginSdkService service;
    public final ActivityController<DmPaintPad> controller;
    public final DmPaintPad pad;

    public PadSupport(Intent launch) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(DmPluginSdkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, DmPluginSdkService.class), service.onBind(null));
        controller = Robolectric.buildActivity(DmPaintPad.class, launch).setup();
        pad = controller.get();
        idle();
    }

    public PadSupport() {
        this(new Intent(RuntimeEnvironment.getApplication(), DmPaintPad.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public void click(int id) {
        pad.findViewById(id).performClick();
        idle();
    }

    /**
     * Opens the pen panel and taps a choice in it, once per choice (each closes the panel).
     */
    public void pen(int... choices) {
        for (int choice : choices) {
            click(R.id.imageButtonPen);
            click(choice);
        }
    }

    /**
     * Taps a button of the New or Quit prompt.
     */
    public void answer(int id) {
        pad.exitdialog.findViewById(id).performClick();
        idle();
    }

    /**
     * A stroke on the canvas from (x0, y0) to (x1, y1).
     */
    public void stroke(float x0, float y0, float x1, float y1) {
        drag(pad.mPaintView, x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1);
    }

    /**
     * More, then Save, just after a second of the clock begins, so that a save made at once after
     * it gets the same file name.
     */
    public void saveAtStartOfSecond() throws InterruptedException {
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5);
        }
        click(R.id.imageButtonMore);
        click(R.id.dm_save_paper_button);
    }

    /**
     * The PNG files in the doodle folder, sorted by name.
     */
    public static File[] doodles() {
        File[] files = new File(DoodlePathManager.getInstance(RuntimeEnvironment.getApplication()).getDoodleDir())
                .listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(files);
        return files;
    }

    /**
     * Down at the first point, a move through each following point, up at the last.
     */
    public static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
    }

    /**
     * Two fingers on a horizontal line through y, centred on cx: they land spread apart by
     * `from`, move until spread apart by `to`, and lift.
     */
    public static void pinch(View view, float cx, float y, float from, float to) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cx - from / 2, y, 0));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, y, from));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, cx, y, to));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, y, to));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, cx - to / 2, y, 0));
        idle();
    }

    static MotionEvent twoFingers(long time, int action, float cx, float y, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -spread : spread) / 2;
            coords[i].y = y;
        }
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

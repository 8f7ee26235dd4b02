/*
 * Drives the crop screen under Robolectric, both on its own and as the last step of choosing a
 * gallery photo or camera shot as paper in DmPaintPadBackGroundActivity. Started activities never
 * run by themselves here: each test takes the intent from getNextStartedActivityForResult, builds
 * or answers it by hand, and feeds results back with receiveResult in the order a device would.
 * picture writes the shared test image, open builds CropImage and polls until its crop window
 * exists, and inline with saveInline cover the mode where the cropped bitmap comes back inside the
 * result intent.
 */
package com.brivanix.kuaiya.paintpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivanix.kuaiya.paintpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A photo background through the crop screen, and the crop screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * 400x300: the left 100 columns red, the rest blue.
     */
    static File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 100, 300, red);
        // Every call writes to the same file in the app's files directory, so a test that calls
        // picture twice overwrites it with identical pixels.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pure red and blue survive decoding exactly; the pixel
            // assertions in these tests depend on that.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Opens the crop screen and waits for its crop window.
     */
    static CropImage open(Intent intent) throws InterruptedException {
        // setup runs the activity through create, start and resume, but mCrop may still be null
        // when it returns, so the poll below is needed before any test touches the window.
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        OldPaperTest.waitFor(() -> crop.mCrop != null);
        return crop;
    }

    static Intent inline(Uri source) {
        // The return-data flag makes the crop screen put the cropped bitmap in the result's "data"
        // extra, which saveInline reads.
        return new Intent(RuntimeEnvironment.getApplication(), CropImage.class).setData(source).putExtra("return-data", true);
    }

    static Bitmap saveInline(CropImage crop) {
        // No waiting here, unlike the file-output cases: in the inline mode the result code must
        // already be set when performClick returns.
        crop.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent().getParcelableExtra("data");
    }

    @Test
    public void aCroppedPhotoBecomesThePaper() throws Exception {
        PadSupport s = new PadSupport();
        s.click(R.id.imageButtonBackGcd);
        Intent chooser = shadowOf(s.pad).getNextStartedActivityForResult().intent;
        DmPaintPadBackGroundActivity papers = Robolectric.buildActivity(DmPaintPadBackGroundActivity.class, chooser).setup().get();
        // Without a resolver for the pick intent the photo button has nowhere to go; the camera
        // test shows the toast that appears in that case.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(papers.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        papers.findViewById(R.id.pdb_photo).performClick();
        Intent pick = shadowOf(papers).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture comes back as a file URI in the result data, which makes the chooser
        // start cropping next.
        shadowOf(papers).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        Intent cropping = shadowOf(papers).getNextStartedActivityForResult().intent;
        int width = s.pad.mPaintView.getCanvasWidth();
        int height = s.pad.mPaintView.getCanvasHeight();
        // The crop is asked for the canvas's proportions; for a 320 x 480 canvas aspectY would be
        // 1.5.
        assertEquals((float) height / width, cropping.getFloatExtra("aspectY", 0), 0.001f);
        CropImage crop = open(cropping);
        crop.findViewById(R.id.save).performClick();
        // Saving to a file finishes the crop screen later than the click, so the test polls
        // instead of asserting at once.
        OldPaperTest.waitFor(crop::isFinishing);
        File cropped = new File(Environment.getExternalStorageDirectory(), "cropImage.png");
        Bitmap saved = BitmapFactory.decodeFile(cropped.getPath());
        // The file written on external storage is scaled to exactly the canvas size, whatever the
        // crop window's size in bitmap pixels.
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());

        // Results are passed up by hand: crop screen to chooser, which finishes, then chooser to
        // pad.
        shadowOf(papers).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(papers.isFinishing());
        shadowOf(s.pad).receiveResult(chooser, shadowOf(papers).getResultCode(), shadowOf(papers).getResultIntent());
        // The default window is centred, and the picture's centre lies past the red columns, so
        // the new paper shows blue there.
        assertEquals(Color.BLUE, s.pad.mPaintView.getSnapShoot().getPixel(width / 2, height / 2));
    }

    @Test
    public void aCameraShotGoesToTheCropScreen() throws Exception {
        // The camera path needs mounted external storage for the shot's output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent chooser = new Intent(RuntimeEnvironment.getApplication(), DmPaintPadBackGroundActivity.class)
                .putExtra("width", 300).putExtra("height", 400);
        DmPaintPadBackGroundActivity papers = Robolectric.buildActivity(DmPaintPadBackGroundActivity.class, chooser).setup().get();
        papers.findViewById(R.id.pdb_cammer).performClick();
        // Before any camera is registered the button only toasts; the second click below, after
        // registration, starts the capture.
        assertEquals("No app here can provide a picture", ShadowToast.getTextOfLatestToast());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(papers.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        papers.findViewById(R.id.pdb_cammer).performClick();
        Intent shoot = shadowOf(papers).getNextStartedActivityForResult().intent;
        Uri shot = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A cancelled shot starts no crop.
        shadowOf(papers).receiveResult(shoot, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(papers).getNextStartedActivityForResult());
        // A successful shot with no result data still starts a crop, because the picture is read
        // from the EXTRA_OUTPUT file the capture was given.
        shadowOf(papers).receiveResult(shoot, Activity.RESULT_OK, null);
        Intent cropping = shadowOf(papers).getNextStartedActivityForResult().intent;
        assertEquals(shot, cropping.getData());
        // outputY carries the 400 height passed to the chooser.
        assertEquals(400, cropping.getIntExtra("outputY", 0));
        // A cancelled crop returns nothing, though its output file was made before cropping.
        shadowOf(papers).receiveResult(cropping, Activity.RESULT_CANCELED, null);
        assertFalse(papers.isFinishing());
    }

    @Test
    public void movingAndResizingTheWindowChangesTheCrop() throws Exception {
        Uri source = Uri.fromFile(picture());
        CropImage crop = open(inline(source));
        // The default window is 240 x 240 in the middle: its left side falls on blue.
        assertEquals(new android.graphics.Rect(80, 30, 320, 270), crop.mCrop.getCropRect());
        float[] middle = {200, 150};
        // Drags are given in view pixels, so bitmap points are mapped through the image matrix
        // first.
        crop.mImageView.getImageMatrix().mapPoints(middle);
        PadSupport.drag(crop.mImageView, middle[0], middle[1], middle[0] - 100, middle[1], middle[0] - 200, middle[1]);
        Bitmap moved = saveInline(crop);
        assertEquals(240, moved.getWidth());
        // Red at x 60 and blue at x 120 put the moved window's left edge between 0 and 40 bitmap
        // px, inside the red columns' reach.
        assertEquals(Color.RED, moved.getPixel(60, 100));
        assertEquals(Color.BLUE, moved.getPixel(120, 100));

        crop = open(inline(source));
        float[] rightEdge = {320, 150};
        crop.mImageView.getImageMatrix().mapPoints(rightEdge);
        // mapRadius of 1 gives view pixels per bitmap pixel, so 50 * scale view px is a 50 bitmap
        // px drag.
        float scale = crop.mImageView.getImageMatrix().mapRadius(1f);
        PadSupport.drag(crop.mImageView, rightEdge[0], rightEdge[1], rightEdge[0] + 50 * scale, rightEdge[1]);
        // Dragging the right edge out 50 px also moves the left edge out 50 px, keeping the window
        // centred: 80 − 50 = 30 and 320 + 50 = 370.
        assertEquals(new android.graphics.Rect(30, 30, 370, 270), crop.mCrop.getCropRect());
        // Shrunk by its corner to 40 x 40, the window is zoomed up to fill more of the view.
        float[] corner = {370, 270};
        crop.mImageView.getImageMatrix().mapPoints(corner);
        // The same both-sides rule shrinks 340 x 240 by twice the drag: 340 − 300 = 40 and 240 −
        // 200 = 40, still centred on (200, 150).
        PadSupport.drag(crop.mImageView, corner[0], corner[1], corner[0] - 150 * scale, corner[1] - 100 * scale);
        // crop is reassigned above, so the lambda needs this effectively final copy.
        CropImage zoomed = crop;
        // The zoom that follows the shrink is animated, so the test polls until the scale settles
        // at 4.
        OldPaperTest.waitFor(() -> Math.abs(zoomed.mImageView.getScale() - 4f) < 0.01f);
        assertEquals(new android.graphics.Rect(180, 130, 220, 170), crop.mCrop.getCropRect());
        // Draw rect width is about 128 px for the 40 bitmap px window at zoom 4.
        assertEquals(128f, crop.mCrop.getDrawRect().width(), 1f);
    }

    @Test
    public void inlinePictureScaledToTheOutputSize() throws Exception {
        // A bitmap passed in "data" replaces the source URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("data", BitmapFactory.decodeFile(picture().getPath()))
                .putExtra("aspectX", 2f).putExtra("aspectY", 1f).putExtra("outputX", 100).putExtra("outputY", 50);
        CropImage crop = open(intent);
        // A 2:1 window of width 240 is 120 high, centred: (300 − 120) / 2 = 90 gives top 90 and
        // bottom 210.
        assertEquals(new android.graphics.Rect(80, 90, 320, 210), crop.mCrop.getCropRect());
        Bitmap scaled = saveInline(crop);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
    }

    @Test
    public void circleCropLeavesTheCornersTransparent() throws Exception {
        // circleCrop is passed as the string "true", not a boolean.
        Bitmap round = saveInline(open(inline(Uri.fromFile(picture())).putExtra("circleCrop", "true")));
        assertEquals(round.getWidth(), round.getHeight());
        // The corner pixel, outside the circle, has alpha 0, while the centre keeps the picture's
        // blue.
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertEquals(Color.BLUE, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));
    }

    @Test
    public void discardAnUnreadablePictureAndAnUnwritableOutputReturnNoCrop() throws Exception {
        CropImage crop = open(inline(Uri.fromFile(picture())));
        crop.findViewById(R.id.discard).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // Not opened through open, since the crop window never appears for a missing file: the
        // screen finishes during setup with no result intent.
        CropImage missing = Robolectric.buildActivity(CropImage.class, inline(Uri.parse("file:///no/such.png"))).setup().get();
        assertTrue(missing.isFinishing());
        assertNull(shadowOf(missing).getResultIntent());

        // With EXTRA_OUTPUT in a directory that does not exist, saving fails and the screen
        // finishes with RESULT_CANCELED.
        CropImage unwritable = open(new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .setData(Uri.fromFile(picture())).putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///no/such/dir/out.png")));
        unwritable.findViewById(R.id.save).performClick();
        OldPaperTest.waitFor(unwritable::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());
    }
}

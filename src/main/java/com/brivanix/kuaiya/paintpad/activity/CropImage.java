/*
 * Image crop screen. onCreate gets the source bitmap from the "data" extra, or else decodes the
 * intent's data URI and turns file images upright by their EXIF orientation. It then reads the
 * crop options from the extras, wires the discard and save buttons, and runs FaceDetectRunnable
 * behind a progress dialog. onSaveClicked copies mCrop's rectangle out of mBitmap, can mask it to
 * a circle and resize it to outputX by outputY, then either returns it inline in the result intent
 * or hands it to SaveOutputRunnable. saveOutput writes a bitmap to the save URI. If no bitmap
 * loads, the activity finishes at once.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.paintpad.util.AppUtils;
import com.brivanix.kuaiya.paintpad.util.UriBitmapLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * 裁剪
 */
public class CropImage extends Activity {
    private static final String TAG = "CropImage";
    public static final int CROP_MSG = 10;
    @SuppressWarnings("WeakerAccess")
    public static final int CROP_MSG_INTERNAL = 100;
    private ContentResolver mContentResolver;
    @SuppressWarnings("deprecation")
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Target for saveOutput; when null, nothing is written to storage.
     */
    private Uri mSaveUri = null;
    /**
     * 是否是圆形裁剪
     */
    boolean mCircleCrop = false;
    /**
     * Requested output size from outputX and outputY; if either is 0, which is also the value when
     * the key is absent, no resizing happens.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * With an output size set, true scales and center-crops to that size, while false redraws the
     * crop 1:1 and centered.
     */
    private boolean mScale;
    /**
     * 当裁剪结果小于输出尺寸时，决定是否要放大
     */
    private boolean mScaleUp = true;


    /**
     * Full source image; mCrop's rectangle is used as the source region in its coordinates.
     */
    Bitmap mBitmap;
    /**
     * Created while the activity is constructed on the main thread, so it posts there; it is
     * passed to runWithProgress.
     */
    final Handler mHandler = new Handler();
    /**
     * 正在保存截图
     */
    boolean mSaving;
    /**
     * 等待返回
     */
    boolean mWaitingToPick;
    /**
     * X轴比例
     */
    float mAspectX;
    /**
     * Y轴比例
     */
    float mAspectY;

    /**
     * 裁剪框
     */
    CropWindow mCrop;

    /**
     * 图片
     */
    CropImageView mImageView;
    Runnable mRunFaceDetection = new ScaledBitmapRunnable(this);


    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContentResolver = getContentResolver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimage);

        mImageView = findViewById(R.id.image);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Any non-null circleCrop string turns on circle mode and presets a 1:1 aspect.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            // The output format is read only together with a save URI; a name that is not a
            // CompressFormat constant makes valueOf throw IllegalArgumentException.
            mSaveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                String outputFormatString = extras.getString("outputFormat");
                if (outputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(
                            outputFormatString);
                }
            }
            // A bitmap passed in the data extra is cropped as given, with no URI decode or
            // rotation.
            mBitmap = extras.getParcelable("data");

            // Missing aspect keys keep the circle crop's 1:1, else read as 0. scale and
            // scaleUpIfNeeded default to true when absent.
            mAspectX = extras.getFloat("aspectX", mAspectX);
            mAspectY = extras.getFloat("aspectY", mAspectY);
            Log.d("Rowan","mAspectY:"+mAspectY+",mAspectX:"+mAspectX);
            mOutputX = extras.getInt("outputX");
            mOutputY = extras.getInt("outputY");
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Fallback path: decode from the intent's data URI.
        if (mBitmap == null) {
            Uri source = intent.getData();

            int orientation = 0;

            String scheme = source.getScheme();
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            }
            try {
                mBitmap = UriBitmapLoader.load(this, source.toString());
                // EXIF needs a filesystem path, so it is read only for file URIs and content URIs
                // keep orientation 0. Only the three rotation tags map to an angle, so normal or
                // flipped images are not turned.
                if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    ExifInterface exif = new ExifInterface(source.getPath());
                    int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (o) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                }
            } catch (IOException | URISyntaxException ignored) {
            }
            if (mBitmap != null && orientation != 0) {
                mBitmap = AppUtils.rotateBitmap(mBitmap, orientation);
            }

        }
        // Finishing without setResult gives the caller RESULT_CANCELED.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 退出
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // 保存
                        onSaveClicked();
                    }
                });
        startFaceDetection();
    }

    /**
     * 保存截图
     */
    final void onSaveClicked() {
        // Ignored while a save is under way or before mCrop exists; mSaving is set first, so a
        // second tap returns here.
        if (mSaving || mCrop == null) {
            return;
        }
        mSaving = true;
        // Example: a crop rect of (10,20,310,220) gives a 300x200 bitmap filled from that region
        // of mBitmap.
        Rect r = mCrop.getCropRect();
        int width = r.width();
        int height = r.height();
        int outWidth = width;
        int outHeight = height;
        // Circle crops need ARGB_8888 for transparent corners, since RGB_565 has no alpha.
        @SuppressWarnings("deprecation")
        Bitmap croppedImage = Bitmap.createBitmap(
                outWidth, outHeight,
                mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        // Clears everything outside a circle centered in the crop with a radius of half the width.
        // For a 200x200 crop that is radius 100 at (100,100), and the corners become transparent.
        if (mCircleCrop) {
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            p.addCircle(width / 2F, height / 2F, width / 2F,
                    Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            //noinspection deprecation
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
        // Resizing happens only when both output sizes are non-zero; otherwise the crop keeps its
        // own size.
        if ((mOutputX != 0) && (mOutputY != 0)) {
            if (mScale) {
                Bitmap old = croppedImage;
                Matrix m = null;
                int x = mOutputX;
                int y = mOutputY;
                boolean scaleUp = mScaleUp;

                int newWidth = old.getWidth();
                int newHeight = old.getHeight();

                int xDiff = newWidth - x;
                int yDiff = newHeight - y;
                Bitmap newBitmap;
                // 如果裁剪后的宽高小于输出的宽高且不允许放大，居中画到输出大小的画布上
                if (!scaleUp && ((xDiff < 0) || (yDiff < 0))) {
                    newBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(newBitmap);

                    // Example for a 100x100 output: a 60x40 crop gives src (0,0,60,40) and dst
                    // (20,30,80,70), and a 200x50 crop gives src (50,0,150,50) and dst
                    // (0,25,100,75). The new bitmap starts transparent, so uncovered borders stay
                    // clear.
                    int deltaXHalf = Math.max(0, xDiff / 2);
                    int deltaYHalf = Math.max(0, yDiff / 2);
                    Rect src = new Rect(deltaXHalf, deltaYHalf,
                            deltaXHalf + Math.min(x, old.getWidth()),
                            deltaYHalf + Math.min(y, old.getHeight()));
                    int dstX = (x - src.width()) / 2;
                    int dstY = (y - src.height()) / 2;
                    Rect dst = new Rect(dstX, dstY, x - dstX, y - dstY);
                    c.drawBitmap(old, src, dst, null);
                } else {
                    // Scales so that the tighter side matches the output and the other side
                    // overflows: a crop wider than the output ratio is scaled by height, otherwise
                    // by width. Example: 400x200 to 100x100 has ratio 2 against 1, so the scale is
                    // 0.5 and the result is 200x100.
                    float widthRatio = (float) old.getWidth() / old.getHeight();
                    float outRatio = (float) x / y;
                    if (widthRatio > outRatio) {
                        float scale = (float) y / old.getHeight();
                        // Scales from 0.9 to 1.0 are skipped, leaving the crop up to about 11%
                        // larger than the output; the center cut below trims the excess.
                        if ((scale < 0.9F) || (scale > 1.0F)) {
                            m = new Matrix();
                            m.setScale(scale, scale);
                        }
                    } else {
                        float scale = (float) x / old.getWidth();
                        if ((scale < 0.9F) || (scale > 1.0F)) {
                            m = new Matrix();
                            m.setScale(scale, scale);
                        }
                    }
                    if (m != null) {
                        old = Bitmap.createBitmap(old,
                                0, 0,
                                old.getWidth(),
                                old.getHeight(), m, true);
                    }

                    // Clip the scaled image to the requested output size, keeping the center
                    int yOffset = Math.max(0, old.getHeight() - y);
                    int xOffset = Math.max(0, old.getWidth() - x);

                    // Continuing the 200x100 example: xOffset is 100 and yOffset is 0, so the
                    // 100x100 cut starts at (50,0).
                    newBitmap = Bitmap.createBitmap(
                            old, xOffset / 2, yOffset / 2,
                            x, y);

                    // Recycles only the scaled intermediate, never the crop itself, nor the result
                    // when createBitmap returned the intermediate unchanged.
                    if (old != croppedImage && old != newBitmap) {
                        old.recycle();
                    }
                }

                // The original crop is recycled unless the result is that same object, which
                // happens when createBitmap returns its source unchanged.
                old = croppedImage;
                if (old != newBitmap) {
                    old.recycle();
                }
                croppedImage = newBitmap;
            } else {
                Bitmap old = croppedImage;

                // Redraws the crop at 1:1 and centers the result, keeping a circle crop's alpha.
                // Example: a 300x200 crop to 100x100 insets src by 100,50. The same crop to
                // 400x400 insets dst to (50,100,350,300).
                croppedImage = Bitmap.createBitmap(mOutputX, mOutputY,
                        mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

                Rect src = new Rect(0, 0, old.getWidth(), old.getHeight());
                Rect dst = new Rect(0, 0, mOutputX, mOutputY);
                int dx = (src.width() - dst.width()) / 2;
                int dy = (src.height() - dst.height()) / 2;

                // If the srcRect is too big, use the center part of it.
                src.inset(Math.max(0, dx), Math.max(0, dy));

                // If the dstRect is too big, use the center part of it.
                dst.inset(Math.max(0, -dx), Math.max(0, -dy));

                {
                    Canvas c = new Canvas(croppedImage);
                    c.drawBitmap(old, src, dst, null);
                }
                // The crop has been copied onto the output canvas, so it is no longer needed.
                old.recycle();
            }
        }
        Bundle myExtras = getIntent().getExtras();
        // Returns inline when the caller passed a bitmap in data or set return-data; the cropped
        // bitmap goes in the result's data extra with action inline-data.
        if ((myExtras != null) && ((myExtras.getParcelable("data") != null) || myExtras.getBoolean("return-data"))) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", croppedImage);
            setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bundle));
            finish();
        } else {
            // Otherwise the save goes through SaveOutputRunnable under a progress dialog, with
            // mHandler passed along.
            SaveOutputRunnable saveRunnable = new SaveOutputRunnable(this, croppedImage);

            AppUtils.runWithProgress(this, getResources().getString(R.string.saving_image),
                    saveRunnable, mHandler);
        }

    }

    final void saveOutput(Bitmap croppedImage) {
        // With no save uri, or one that cannot be opened, nothing is written and no result is set.
        // The bitmap is still recycled and the activity finishes.
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 is the top setting, and lossless formats such as PNG ignore it.
                    // A null stream skips the write, but RESULT_OK is still set.
                    croppedImage.compress(mOutputFormat, 100,
                            outputStream);
                }
                Bundle extras = new Bundle();
                // The result intent's action is the save URI string, and its extras bundle is
                // empty.
                setResult(RESULT_OK, (new Intent(mSaveUri.toString())).putExtras(extras));
            } catch (IOException ex) {
                // No result is set, so the caller receives RESULT_CANCELED.
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                AppUtils.closeQuietly(outputStream);
            }
        }
        // croppedImage is recycled on every path, so it must not be used after this call.
        croppedImage.recycle();
        finish();
    }


    /**
     * 开始人脸监测
     */
    private void startFaceDetection() {
        // Returns early once finish() has been called.
        if (isFinishing()) return;
        // Puts mBitmap in the view before the progress runnable starts.
        mImageView.setImageBitmapResetBase(mBitmap, true);
        final Runnable runnable = new FaceDetectRunnable(this);
        AppUtils.runWithProgress(this, getResources().getString(R.string.running_face_detection),
                runnable, mHandler);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Reports session pause and resume to the analytics agent; these two calls are paired.
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

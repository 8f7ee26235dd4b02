/*
 * Holds a bitmap and a reset flag for a later call to setImageRotateBitmapResetBase on the image
 * view. The call happens when whatever runs this Runnable executes it.
 */
package com.brivanix.kuaiya.paintpad.view;

final class RotateBitmapRunnable implements Runnable {
	final RotatableBitmap rotateBitmap;
	final boolean resetBase;
	final ImageViewTouchBase imageView;

	RotateBitmapRunnable(ImageViewTouchBase imageView, RotatableBitmap rotateBitmap, boolean resetBase) {
		this.imageView = imageView;
		this.rotateBitmap = rotateBitmap;
		this.resetBase = resetBase;
	}

	@Override
	public final void run() {
		imageView.setImageRotateBitmapResetBase(rotateBitmap, resetBase);
	}
}

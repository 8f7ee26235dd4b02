/*
 * Runs one step of a zoom animation each time it executes. It zooms the view around a fixed center
 * to a scale that grows with elapsed time, up to duration. It posts itself again on the view's
 * mHandler until duration is reached.
 */
package com.brivanix.kuaiya.paintpad.view;

final class ZoomAnimationRunnable implements Runnable {
	final ImageViewTouchBase imageView;
	final float duration;
	final long startTime;
	final float startScale;
	final float deltaScale;
	final float centerX;
	final float centerY;

	ZoomAnimationRunnable(ImageViewTouchBase imageView, float duration, long startTime, float startScale,
			float deltaScale, float centerX, float centerY) {
		this.imageView = imageView;
		this.duration = duration;
		this.startTime = startTime;
		this.startScale = startScale;
		this.deltaScale = deltaScale;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		float currentMs = Math.min(duration, now - startTime);
		// deltaScale is a change per millisecond: start 1, delta 0.005 and 100 ms elapsed give
		// 1.5; with duration 200, the final scale is 2.0.
		float newScale = startScale + deltaScale * currentMs;

		imageView.zoomTo(newScale, centerX, centerY);
		if (currentMs < duration) {
			imageView.mHandler.post(this);
		}
	}
}

/*
 * Animates a pan for 500 ms by re-posting itself to the view's handler. Each frame pans by the
 * change in the eased offset since the previous frame, and it recenters once the time is up.
 */
package com.mivorio.dev64253.app181423;

import android.graphics.RectF;

final class ZoomAnimationRunnable implements Runnable {
	final float targetX;
	final float targetY;
	float lastX;
	float lastY;
	final long startTime;
	final float duration;
	final ImageViewTouchBase base;
	
	ZoomAnimationRunnable(final ImageViewTouchBase base, final long time, final float x, final float y) {
		this.base = base;
		duration = 500f;
		startTime = time;
		targetX = x;
		targetY = y;
		lastX = 0;
		lastY = 0;
	}
	
	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// Elapsed time is capped at the duration, so the last frame sees exactly the duration and
		// stops re-posting.
		float x = Math.min(duration, now - startTime);
		float currentX = EasingUtils.easeOut(x, targetX, duration);
		float currentY = EasingUtils.easeOut(x, targetY, duration);
		// Panning by the difference from the last values keeps the total pan equal to the current
		// eased offset.
		base.panBy(currentX - lastX, currentY - lastY);
		lastX = currentX;
		lastY = currentY;
		
		if (x < duration) {
			base.handler.post(this);
		} else {
			RectF centeredRect = base.getCenter();
			if (centeredRect.left != 0 || centeredRect.top != 0) {
				base.scrollBy(centeredRect.left, centeredRect.top);
			}
		}
	}
}

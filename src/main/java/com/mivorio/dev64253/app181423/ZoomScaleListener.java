/*
 * Pinch-zoom handler: each scale event multiplies the view's stored currentScale by the detector
 * factor, clamps it between 0.9 and maximum zoom, applies it around the gesture center and saves
 * it back.
 */
package com.mivorio.dev64253.app181423;

final class ZoomScaleListener implements ScaleListener {
	final ImageViewTouch imageView;
	
	ZoomScaleListener(final ImageViewTouch imageView1) {
		imageView = imageView1;
	}
	
	@Override
	public final boolean onScale(float detectorScale, float centerX, float centerY) {
		// Mark the view as being dragged or zoomed
		imageView.dragging = true;
		// With currentScale 2 and factor 1.1 the target is 2.2; a factor of 0.4 gives 0.8, raised
		// to 0.9.
		float newTargetScale = imageView.currentScale * detectorScale;
		newTargetScale = Math.min(imageView.getMaxZoom(), Math.max(newTargetScale, 0.9F));

		imageView.scaleTo(newTargetScale, centerX, centerY);
		imageView.currentScale = Math.min(imageView.getMaxZoom(), Math.max(newTargetScale, 0.9F));
		imageView.direction = 1;
		imageView.invalidate();
		return true;
	}
}

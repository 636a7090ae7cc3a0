/*
 * Turns gestures detected on an ImageViewTouch into view actions: a confirmed single tap becomes a
 * click, a double tap zooms around the tap point, a one-finger scroll pans and a one-finger fling
 * flings while no pinch is in progress, and a long press becomes a long click. All state is kept
 * on the view: currentScale, the dragging flag and gestureHandler's scaling state.
 */
package com.mivorio.dev64253.app181423;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch touchView;
	
	ImageGestureListener(final ImageViewTouch touchView1) {
		super();
		touchView = touchView1;
	}
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (touchView.performClick()) {
			return true;
		}
		
		return super.onSingleTapConfirmed(e);
	}
	
	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
		// The computed target is clamped to between 0.9 and the maximum zoom; with maxZoom 3, a
		// computed 0.5 becomes 0.9 and a computed 5 becomes 3.
		float targetScale = touchView.computeScale(touchView.getScale(), touchView.getMaxZoom());
		targetScale = Math.min(touchView.getMaxZoom(), Math.max(targetScale, 0.9F));
		// The target is stored before zooming so that a later pinch, which multiplies
		// currentScale, starts from this level.
		touchView.currentScale = targetScale;
		touchView.zoomTo(targetScale, event.getX(), event.getY(), 200.0F);
		touchView.invalidate();
		
		return super.onDoubleTap(event);
	}
	
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean retVal = false;
		// Either event can be null here, in which case nothing scrolls and false is returned.
		if (e1 != null && e2 != null) {
			// Panning needs a single pointer on both events, no pinch in progress, and a scale
			// other than exactly 1, so an unzoomed image does not pan.
			if (e1.getPointerCount() <= 1 &&
				e2.getPointerCount() <= 1 &&
				!touchView.gestureHandler.isScaling() &&
				touchView.getScale() != 1f) {
				// The distances are old position minus new position, so negating them moves the
				// content along with the finger.
				touchView.scrollBy(-distanceX, -distanceY);
				touchView.invalidate();
				retVal = super.onScroll(e1, e2, distanceX, distanceY);
			}
		}
		return retVal;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
		boolean retVal = false;
		if (e1.getPointerCount() <= 1 &&
			e2.getPointerCount() <= 1 &&
			!touchView.gestureHandler.isScaling()) {
			// The fling velocity is cut to a third, so 1500 becomes 500.
			touchView.flingBy(velocityX / 3, velocityY / 3);
			touchView.invalidate();
			retVal = super.onFling(e1, e2, velocityX, velocityY);
		}
		return retVal;
	}
	
	@Override
	public final void onLongPress(final MotionEvent e) {
		super.onLongPress(e);
		// No long click fires while the view is marked as dragging, which ZoomScaleListener sets
		// during a pinch.
		if (!touchView.dragging) {
			touchView.performLongClick();
			ImageViewTouch.afterLongPress();
		}
	}
}

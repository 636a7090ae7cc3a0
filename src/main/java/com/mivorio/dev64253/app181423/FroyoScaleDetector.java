/*
 * Wraps the platform pinch detector: each touch goes to it, isScaling reports a gesture in
 * progress, and each scale step goes to the inherited listener.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Pinches from Android's ScaleGestureDetector. */
final class FroyoScaleDetector extends ScaleDetector {
	private final ScaleGestureDetector detector;

	FroyoScaleDetector(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// A false return leaves the step unhandled, so the platform keeps measuring from
				// the last handled step; with no listener every step is accepted.
				return listener == null || listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
			}
		});
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	final boolean isScaling() {
		return detector.isInProgress();
	}
}

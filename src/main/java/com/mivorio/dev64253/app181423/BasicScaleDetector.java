/*
 * A detector that never pinches: it consumes no touch event, never reports a scale in progress and
 * never calls its listener.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.view.MotionEvent;

/** Before Android 2.2 there is no pinch. */
final class BasicScaleDetector extends ScaleDetector {
	BasicScaleDetector(Context context) {
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	final boolean isScaling() {
		return false;
	}
}

package com.mivorio.dev64253.app181423;

import android.view.MotionEvent;

/** Turns pinches into calls of its listener, with the scale since the last call. */
abstract class ScaleDetector {
	ScaleListener listener;

	abstract boolean onTouchEvent(MotionEvent event);

	abstract boolean isScaling();
}

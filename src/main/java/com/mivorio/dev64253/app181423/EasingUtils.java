package com.mivorio.dev64253.app181423;

final class EasingUtils {
	/** Cubic ease-out: how far of target is reached at time t of duration. */
	static float easeOut(float t, float target, float duration) {
		t = t / duration - 1;
		return target * (t * t * t + 1);
	}
}

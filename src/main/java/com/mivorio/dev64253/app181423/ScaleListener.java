/*
 * Receives each pinch step: its scale factor and the focus point.
 */
package com.mivorio.dev64253.app181423;

interface ScaleListener {
	boolean onScale(float scale, float centerX, float centerY);
}

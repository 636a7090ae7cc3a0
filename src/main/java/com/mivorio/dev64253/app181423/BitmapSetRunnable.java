/*
 * Defers a call that gives the view a rotated bitmap's image and rotation, along with a
 * scale-reset flag.
 */
package com.mivorio.dev64253.app181423;

final class BitmapSetRunnable implements Runnable {
    final boolean resetScale;
	final ImageViewTouchBase base;
	final RotatedBitmap bitmap;
	
	BitmapSetRunnable(final ImageViewTouchBase base, final RotatedBitmap bitmap, final boolean reset) {
		this.base = base;
		this.bitmap = bitmap;
		this.resetScale = reset;
	}
	
	@Override
	public final void run() {
		// The bitmap and rotation are read when this runs, not when it is built.
		base.setRotatedBitmap(bitmap.getBitmap(), bitmap.getRotation(), resetScale);
	}
}

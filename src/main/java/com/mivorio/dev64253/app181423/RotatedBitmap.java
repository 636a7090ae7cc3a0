/*
 * Pairs a bitmap with a rotation in degrees and caches the size of the box the rotated bitmap
 * fills. Both setters recompute that box, and createMatrix uses it to draw the bitmap rotated
 * inside it.
 */
package com.mivorio.dev64253.app181423;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap {
    private Bitmap bitmap;
    private int rotatedWidth;
    private int rotatedHeight;
    private int width;
    private int height;
    
    private int rotation;

    public RotatedBitmap(final Bitmap bitmap, int rotation) {
        // Only the constructor reduces the angle modulo 360; setRotation stores it as given, and
        // getRotation reduces it on read.
        this.rotation = rotation % 360;
        setBitmap(bitmap);
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
        // compute bounds 
	    computeBounds();
    }

    public final int getRotation() {
        return rotation % 360;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(final Bitmap bitmap1) {
        bitmap = bitmap1;
        // A null bitmap leaves the previous width, height and bounds in place.
        if (bitmap != null)
        {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // compute bounds 
    	    computeBounds();
        }
    }
    
    private void computeBounds()
    {
        // create the matrix for correct rotation
        Matrix matrix = new Matrix();
        
        int widthOver2 = width / 2;
        int heightOver2 = height / 2;
        
		// translate to 0/0 to rotate around the center
		matrix.preTranslate(-widthOver2, -heightOver2);
		
		matrix.postRotate(rotation);
		
        // translate back 
        matrix.postTranslate(widthOver2, widthOver2);

        RectF rect = new RectF(0, 0, width, height);
        matrix.mapRect(rect);

        // These are the size of the rotated rectangle's bounding box, truncated to ints. For
        // example, 100x50 at 90 degrees gives 50x100.
        rotatedWidth = (int) rect.width();
        rotatedHeight = (int) rect.height();
    }

    public final Matrix createMatrix() {
		Matrix matrix = new Matrix();
		// Moves the centre to the origin, rotates, then moves it to the centre of the rotated box.
		// So 100x50 at 90 degrees lands in 0..50 by 0..100.
		if(rotation != 0)
		{
			// center image around 0/0
			matrix.preTranslate(-(width / 2), -(height / 2));
			// rotate image
			matrix.postRotate(rotation);
			// translate to rotated size
			matrix.postTranslate(rotatedWidth / 2, rotatedHeight / 2);
		}
		return matrix;
    }

    public final int getRotatedHeight() {
        return rotatedHeight;
    }

    public final int getRotatedWidth() {
        return rotatedWidth;
    }
}

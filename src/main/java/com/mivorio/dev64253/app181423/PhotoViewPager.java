package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the photos of the pages back to their fitted scale. */
	final void resetPhotoScales() {
		for (int i = 0; i < getChildCount(); i++) {
			ImageViewTouch photo = (ImageViewTouch) getChildAt(i).findViewById(R.id.photo_image);
			if (photo != null) {
				photo.scaleTo(1f, photo.getWidth() / 2f, photo.getHeight() / 2f);
				photo.direction = 1;
			}
		}
	}

	/** Leaves a sideways drag to a zoomed photo while the photo can still move that way. */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ImageViewTouch)
			return ((ImageViewTouch) v).canPan(dx);
		return super.canScroll(v, checkV, dx, x, y);
	}
}

package com.mivorio.dev64253.app181423;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Space;

/**
 * Stand-in for the ad banner: a blank placeholder of banner size where the ad would be.
 */
final class HeaderViewFactory {
	private static final int BANNER_HEIGHT_DIP = 50;
	private static final int COMPACT_HEIGHT_DIP = 32;

	static View createHeaderView(LayoutInflater inflater) {
		View banner = new Space(inflater.getContext());
		resize(banner, BANNER_HEIGHT_DIP);
		return banner;
	}

	/** Sets the placeholder's height, in dip. */
	static void resize(View banner, int heightDip) {
		banner.setMinimumHeight((int) (heightDip * banner.getResources().getDisplayMetrics().density));
		banner.requestLayout();
	}

	static int compactSize() {
		return COMPACT_HEIGHT_DIP;
	}
}

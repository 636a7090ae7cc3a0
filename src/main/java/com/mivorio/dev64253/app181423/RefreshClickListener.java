/*
 * Passes a tap on the refresh item to refreshFeed(true) of whichever activity it was built with;
 * each constructor sets one field and leaves the other null.
 */
package com.mivorio.dev64253.app181423;

import android.view.MenuItem;

/** The action bar's refresh item in Youtube19338 and Youtube19340. */
final class RefreshClickListener implements MenuItem.OnMenuItemClickListener {
	final Youtube19338 youtube19338;
	final Youtube19340 youtube19340;

	RefreshClickListener(Youtube19338 activity) {
		youtube19338 = activity;
		youtube19340 = null;
	}

	RefreshClickListener(Youtube19340 activity) {
		youtube19338 = null;
		youtube19340 = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		if (youtube19338 != null)
			youtube19338.refreshFeed(true);
		else
			youtube19340.refreshFeed(true);
		// True marks the tap handled.
		return true;
	}
}

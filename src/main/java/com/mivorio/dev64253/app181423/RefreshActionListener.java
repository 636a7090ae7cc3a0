/*
 * Forwards a click on the refresh action to Youtube19342.refreshFeed(true), and returns true to
 * mark it handled.
 */
package com.mivorio.dev64253.app181423;

import android.view.MenuItem;

/** The action bar's refresh item in Youtube19342. */
final class RefreshActionListener implements MenuItem.OnMenuItemClickListener {
	final Youtube19342 activity;

	RefreshActionListener(Youtube19342 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		activity.refreshFeed(true);
		return true;
	}
}

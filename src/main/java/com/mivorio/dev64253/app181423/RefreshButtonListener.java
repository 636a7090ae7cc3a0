/*
 * Forwards a click on the refresh action to Youtube19341.refreshFeed(true), and returns true to
 * mark it handled.
 */
package com.mivorio.dev64253.app181423;

import android.view.MenuItem;

/** The action bar's refresh item in Youtube19341. */
final class RefreshButtonListener implements MenuItem.OnMenuItemClickListener {
	final Youtube19341 activity;

	RefreshButtonListener(Youtube19341 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		activity.refreshFeed(true);
		return true;
	}
}

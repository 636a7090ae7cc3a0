/*
 * Passes a tap on the action bar's refresh item to the activity's refreshFeed(true), and returns
 * true so the tap counts as handled.
 */
package com.mivorio.dev64253.app181423;

import android.view.MenuItem;

/** The action bar's refresh item in Youtube19339. */
final class ActionBarRefreshListener implements MenuItem.OnMenuItemClickListener {
	final Youtube19339 activity;

	ActionBarRefreshListener(Youtube19339 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		activity.refreshFeed(true);
		return true;
	}
}

/*
 * Passes each completed pull on the list view to the activity's refreshFeed(true).
 */
package com.mivorio.dev64253.app181423;

/** Pull to refresh in Youtube19341. */
final class RefreshListener3 implements PullToRefreshListView.OnRefreshListener {
	final Youtube19341 activity;

	RefreshListener3(Youtube19341 activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.refreshFeed(true);
	}
}

/*
 * Passes each completed pull on the list view to the activity's refreshFeed(true).
 */
package com.mivorio.dev64253.app181423;

/** Pull to refresh in Youtube19342. */
final class RefreshListener4 implements PullToRefreshListView.OnRefreshListener {
	final Youtube19342 activity;

	RefreshListener4(Youtube19342 activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.refreshFeed(true);
	}
}

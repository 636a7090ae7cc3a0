/*
 * Passes each completed pull on the list view to the activity's refreshFeed(true).
 */
package com.mivorio.dev64253.app181423;

/** Pull to refresh in Youtube19339. */
final class RefreshListener2 implements PullToRefreshListView.OnRefreshListener {
	final Youtube19339 activity;

	RefreshListener2(Youtube19339 activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.refreshFeed(true);
	}
}

/*
 * Forwards pull-to-refresh to refreshFeed(true) on the activity it was built with. Each
 * constructor sets one of the two fields and leaves the other null.
 */
package com.mivorio.dev64253.app181423;

/** Pull to refresh in Youtube19338 and Youtube19340. */
final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	final Youtube19338 youtube19338;
	final Youtube19340 youtube19340;

	RefreshListener(Youtube19338 activity) {
		youtube19338 = activity;
		youtube19340 = null;
	}

	RefreshListener(Youtube19340 activity) {
		youtube19338 = null;
		youtube19340 = activity;
	}

	@Override
	public final void onRefresh() {
		if (youtube19338 != null)
			youtube19338.refreshFeed(true);
		else
			youtube19340.refreshFeed(true);
	}
}

/*
 * Wraps a ListView and sees every touch before the list does: a press made while the list shows
 * its top, then a release more than 60 dip lower, starts a refresh. The header's text shows the
 * state, and refreshing blocks further pulls until onRefreshComplete.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView (id android:id/list, as ListActivity needs) whose first header row is the
 * refresh header: pulling the list down at its top and letting go starts a refresh.
 */
public class PullToRefreshListView extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DIP = 60;

	private final ListView list;
	private final TextView header;
	private OnRefreshListener listener;
	private boolean refreshing = false;
	private float pullStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		list.setId(android.R.id.list);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		// Added unselectable; as the list's row 0, it is counted in the item positions the list
		// reports.
		list.addHeaderView(header, null, false);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onRefreshComplete();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public ListView getRefreshableView() {
		return list;
	}

	/** Shows the loading header. */
	public void setRefreshing() {
		refreshing = true;
		header.setText("Loading...");
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("Pull to refresh");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// At the top means row 0 shows and its top is not above the padding; an empty list
			// counts as at the top.
			boolean atTop = list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
			// -1 marks a press made below the top, so the release that follows starts nothing.
			pullStartY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getY() - pullStartY;
			// The threshold is in dip: at density 2 the finger must travel more than 120 pixels.
			if (pullStartY >= 0 && !refreshing && pulled > PULL_DISTANCE_DIP * getResources().getDisplayMetrics().density) {
				setRefreshing();
				if (listener != null)
					listener.onRefresh();
			}
			pullStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			break;
		}
		// The event always goes on to the list, so a pull also scrolls it as usual.
		return super.dispatchTouchEvent(ev);
	}
}

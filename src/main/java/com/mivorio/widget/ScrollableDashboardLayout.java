/*
 * Lays its children out two to a row, each row as tall as the tallest child and each child centred
 * in its cell, and scrolls that content vertically by hand. onMeasure keeps rowHeight and
 * contentHeight for layout and scrolling; once a move passes the touch slop, the gesture is taken
 * from the buttons and onTouchEvent scrolls.
 */
package com.mivorio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The dashboard's grid of section buttons, its direct children; it scrolls when they
 * don't fit.
 */
public class ScrollableDashboardLayout extends ViewGroup {
	private static final int COLUMNS = 2;

	private final int touchSlop;
	private int rowHeight;
	private int contentHeight;
	private float lastY;
	private boolean dragging;

	public ScrollableDashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child may take at most half the width and any height.
		int cellSpec = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.AT_MOST);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(cellSpec, unspecified);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Rows round up: 5 children make 3 rows, so with rowHeight 100 the content is 300 tall.
		contentHeight = rowHeight * ((getChildCount() + COLUMNS - 1) / COLUMNS);
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Index 3 lands in column 1 of row 1; positions are in content coordinates, which
			// scrollTo shifts.
			int left = (i % COLUMNS) * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
			int top = (i / COLUMNS) * rowHeight + (rowHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The scroll is clamped to 0 through contentHeight minus height: content 300 in a view
			// 200 tall stops at 100, and content that fits never scrolls.
			int maxScroll = Math.max(0, contentHeight - getHeight());
			int y = (int) (getScrollY() + lastY - ev.getY());
			scrollTo(0, Math.max(0, Math.min(maxScroll, y)));
			lastY = ev.getY();
		}
		return true;
	}
}

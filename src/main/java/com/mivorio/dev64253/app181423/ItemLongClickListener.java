/*
 * Shares the long-pressed entry through whichever of the two activities it was built with; each
 * constructor sets one field and leaves the other null.
 */
package com.mivorio.dev64253.app181423;

import android.view.View;
import android.widget.AdapterView;

/** Long press on an entry of Youtube19338 or Youtube19340 shares it. */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final Youtube19338 youtube19338;
	final Youtube19340 youtube19340;

	ItemLongClickListener(Youtube19338 activity) {
		youtube19338 = activity;
		youtube19340 = null;
	}

	ItemLongClickListener(Youtube19340 activity) {
		youtube19338 = null;
		youtube19340 = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The non-null field picks the activity, and the position goes through unchanged.
		if (youtube19338 != null)
			youtube19338.shareItem(position);
		else
			youtube19340.shareItem(position);
		// True consumes the long press, so the list shows no context menu for it.
		return true;
	}
}

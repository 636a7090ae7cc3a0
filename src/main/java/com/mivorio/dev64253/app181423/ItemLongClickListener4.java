/*
 * Passes a long press to the activity's shareItem with the list position, and returns true so the
 * list opens no context menu.
 */
package com.mivorio.dev64253.app181423;

import android.view.View;
import android.widget.AdapterView;

/** Long press on an entry of Youtube19342 shares it. */
final class ItemLongClickListener4 implements AdapterView.OnItemLongClickListener {
	final Youtube19342 activity;

	ItemLongClickListener4(Youtube19342 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.shareItem(position);
		return true;
	}
}

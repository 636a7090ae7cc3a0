/*
 * Passes a long press to the activity's shareItem with the list position, and returns true so the
 * list opens no context menu.
 */
package com.mivorio.dev64253.app181423;

import android.view.View;
import android.widget.AdapterView;

/** Long press on an entry of Youtube19341 shares it. */
final class ItemLongClickListener3 implements AdapterView.OnItemLongClickListener {
	final Youtube19341 activity;

	ItemLongClickListener3(Youtube19341 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.shareItem(position);
		return true;
	}
}

/*
 * Passes a long press to the activity's shareItem with the list position, and returns true so the
 * list opens no context menu.
 */
package com.mivorio.dev64253.app181423;

import android.view.View;
import android.widget.AdapterView;

/** Long press on an entry of Youtube19339 shares it. */
final class ItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
	final Youtube19339 activity;

	ItemLongClickListener2(Youtube19339 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.shareItem(position);
		return true;
	}
}

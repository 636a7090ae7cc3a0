package com.markupartist.android.widget;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.mivorio.dev64253.app181423.R;

/** An action of the ActionBar, around the MenuItem it stands for. */
public final class ActionItem {
	final MenuItem item;
	MenuItem.OnMenuItemClickListener listener;
	View view;

	ActionItem(MenuItem item) {
		this.item = item;
	}

	/** Sets the icon, and the word shown under it. */
	public final ActionItem setIcon(int icon) {
		item.setIcon(icon);
		// The title follows the icon: any icon other than the three named here gets
		// R.string.action_share.
		item.setTitle(icon == R.drawable.ic_title_home_default ? R.string.action_home
				: icon == R.drawable.ic_title_refresh_default ? R.string.action_refresh
				: icon == R.drawable.ic_collections_labels ? R.string.action_captions : R.string.action_share);
		return this;
	}

	/** Sets the intent started on a click when there is no listener. */
	public final ActionItem setIntent(Intent intent) {
		item.setIntent(intent);
		return this;
	}

	public final void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public final void setEnabled(boolean enabled) {
		item.setEnabled(enabled);
		// view stays null until the ActionBar shows the item. Until then only the MenuItem
		// changes, and button() copies its state.
		if (view != null)
			view.setEnabled(enabled);
	}
}

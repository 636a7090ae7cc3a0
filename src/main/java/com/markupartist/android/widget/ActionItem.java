package com.markupartist.android.widget;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

/** An action of the ActionBar, around the MenuItem it stands for. */
public final class ActionItem {
	final MenuItem item;
	MenuItem.OnMenuItemClickListener listener;
	View view;

	ActionItem(MenuItem item) {
		this.item = item;
	}

	/** Sets the icon. */
	public final ActionItem setIcon(int icon) {
		item.setIcon(icon);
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
		if (view != null)
			view.setEnabled(enabled);
	}
}

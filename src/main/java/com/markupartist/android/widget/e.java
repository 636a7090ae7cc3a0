package com.markupartist.android.widget;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

/** An action of the ActionBar, around the MenuItem it stands for. */
public final class e {
	final MenuItem item;
	MenuItem.OnMenuItemClickListener listener;
	View view;

	e(MenuItem item) {
		this.item = item;
	}

	/** Sets the icon. */
	public final e a(int icon) {
		item.setIcon(icon);
		return this;
	}

	/** Sets the intent started on a click when there is no listener. */
	public final e a(Intent intent) {
		item.setIntent(intent);
		return this;
	}

	public final void a(MenuItem.OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public final void a(boolean enabled) {
		item.setEnabled(enabled);
		if (view != null)
			view.setEnabled(enabled);
	}
}

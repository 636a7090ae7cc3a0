/*
 * Handles a tap on the share menu item. It fetches the fragment of the pager's current page and,
 * if there is one, starts the share intent built for that position.
 */
package com.mivorio.dev64253.app181423;

import android.content.Intent;
import android.view.MenuItem;

final class ShareMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final Gallery9116 gallery;
	
	ShareMenuItemListener(final Gallery9116 gallery1) {
		super();
		gallery = gallery1;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		PhotoViewerFragment fragment = (PhotoViewerFragment) gallery.pagerAdapter.instantiateItem(gallery.pager, gallery.pager.getCurrentItem());
		if (fragment != null) {
			Intent intent = gallery.createShareIntent(gallery.pager.getCurrentItem());
			if (intent != null) {
				gallery.startActivity(intent);
			}
		}
		// Reports the click as handled even when no intent starts.
		return true;
	}
}

/*
 * Flips the gallery's shared captionVisible flag, then passes the new value and the pager's
 * current page to updateFragment; returns true so the tap counts as handled.
 */
package com.mivorio.dev64253.app181423;

import android.view.MenuItem;

/** The caption button: shows or hides the current photo's caption. */
final class OnPhotoMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final Gallery9116 gallery;

	OnPhotoMenuItemClickListener(Gallery9116 gallery) {
		this.gallery = gallery;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		gallery.captionVisible = !gallery.captionVisible;
		gallery.updateFragment(gallery.pager.getCurrentItem(), gallery.captionVisible, true);
		return true;
	}
}

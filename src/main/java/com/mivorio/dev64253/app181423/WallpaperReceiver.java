/*
 * Only while the gallery's settingWallpaper flag is set, reports a successful wallpaper change
 * with a toast and hides the gallery's loading indicator.
 */
package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WallpaperReceiver extends BroadcastReceiver {
	final Gallery9116 gallery;

	WallpaperReceiver(final Gallery9116 gallery1) {
		super();
		gallery = gallery1;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
    	if (gallery.settingWallpaper) {
			gallery.showToast("Wallpaper set successfully.");
			gallery.hideLoading();
		}
    }
}

package com.mivorio.dev64253.app181423;

import android.view.MenuItem;

/** The app-wide handler for menu items the screens don't handle: this app has none. */
final class MenuHandler {
	static boolean handleMenuItem(MenuItem item) {
		return false;
	}
}

package com.mivorio.dev64253.app181423;

import android.net.Uri;

/** The feeds' entries in RSSFeedProvider. */
final class ItemsContract {
	static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev64253.app181423.provider.RSSFeed/entries");
}

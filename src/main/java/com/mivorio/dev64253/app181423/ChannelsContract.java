package com.mivorio.dev64253.app181423;

import android.net.Uri;

/** The feeds' channels in RSSFeedProvider. */
final class ChannelsContract {
	static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev64253.app181423.provider.RSSFeed/channels");
}

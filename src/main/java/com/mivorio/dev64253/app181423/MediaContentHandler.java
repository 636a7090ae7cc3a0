package com.mivorio.dev64253.app181423;

final class MediaContentHandler extends com.a.a.a.a {
	MediaContentHandler(RssItemRules rssitemrules, com.a.a.a.c c, String path, String... attrs) {
		super(c, path, attrs);
		owner = rssitemrules;
	}

	@Override
	public final void a(int index, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter) obj;
		writer.setField("media_link", value);
	}

	final RssItemRules owner;
}

package com.mivorio.dev64253.app181423;

final class ThumbnailUrlHandler extends com.a.a.a.a {
	ThumbnailUrlHandler(ItemRules itemrules, com.a.a.a.c c, String path, String... attrs) {
		super(c, path, attrs);
		owner = itemrules;
	}

	@Override
	public final void a(int i, String value, Object entry) {
		FeedEntryWriter writer = (FeedEntryWriter)entry;
		writer.setField("thumb", value);
	}

	final ItemRules owner;
}

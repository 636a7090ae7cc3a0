package com.mivorio.dev64253.app181423;

final class FeedXmlBaseHandler extends com.a.a.a.a {
	FeedXmlBaseHandler(AtomParser atomparser, com.a.a.a.c c, String path, String... attrs) {
		super(c, path, attrs);
		owner = atomparser;
	}

	@Override
	public final void a(int index, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter) obj;
		switch(index) {
		case 0: // '\0'
			if(value != null)
				writer.setField("feed_xmlbase", value);
			break;

		default:
			break;
		}
	}

	final AtomParser owner;
}

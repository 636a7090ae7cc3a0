package com.mivorio.dev64253.app181423;

final class AtomLinkHandler extends com.a.a.a.a {
	AtomLinkHandler(AtomParser atomparser, com.a.a.a.c c, String path, String... attrs) {
		super(c, path, attrs);
		href = "";
		rel = "";
		type = "";
		owner = atomparser;
	}

	@Override
	public final void a(int index, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter) obj;
		switch(index) {
		case 0: // '\0'
			rel = value;
			break;

		case 1: // '\001'
			type = value;
			break;

		case 2: // '\002'
			href = value;
			if(type == null || type.equals("text/html")) {
				if(rel == null || rel.equals("self") || rel.equals("alternate"))
		            writer.setField("link", value);
			}
			break;

		default:
			break;
		}
	}

	private String href;
	private String rel;
	private String type;
	final AtomParser owner;
}

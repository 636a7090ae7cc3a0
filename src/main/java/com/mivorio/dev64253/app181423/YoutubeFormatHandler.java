package com.mivorio.dev64253.app181423;

final class YoutubeFormatHandler extends com.a.a.a.a {
	YoutubeFormatHandler(ItemRules itemrules, com.a.a.a.c c, String path, String... attrs) {
		super(c, path, attrs);
		url = "";
		format = "";
		owner = itemrules;
	}

	@Override
	public final void a(int i, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter)obj;
	    switch (i) {
	    case 0: // '\0'
	    	url = value;
	    	break;
	    case 1: // '\001'
	    	format = value;
	    	if(format != null && format.equals("5")) {
				writer.setField("media_link", url);
	    	}
	    	break;
		}
	}

	private String url;
	private String format;
	final ItemRules owner;
}

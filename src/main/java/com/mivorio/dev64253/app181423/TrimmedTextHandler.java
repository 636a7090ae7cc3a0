package com.mivorio.dev64253.app181423;

final class TrimmedTextHandler extends com.a.a.a.a {	
	TrimmedTextHandler(com.a.a.a.c c, String path, String[] attrs, String bind) {
		super(c, path, attrs);
		key = bind;
	}

	@Override
	public final void a(String fieldValue, Object obj)
	{
		FeedEntryWriter entryWriter = (FeedEntryWriter) obj;
		// set value trimmed of leading spaces
		entryWriter.setField(key, fieldValue.replaceAll("^\\s+", ""));
	}

	final String key;
}

package com.mivorio.dev64253.app181423;

final class ItemEndHandler extends com.a.a.a.a {
	ItemEndHandler(FeedRuleSet feedruleset, com.a.a.a.c tag, String path, String... attrs) {
		super(tag, path, attrs);
		owner = feedruleset;
	}

	@Override
	public final void a(boolean flag, Object obj)
	{
		FeedEntryWriter entryWriter;
		
		entryWriter = (FeedEntryWriter)obj;
		if (flag)
		{
			entryWriter.reset();
			return;
		} else
		{
			entryWriter.save();
			return;
		}
	}

		    			
	final FeedRuleSet owner;
}

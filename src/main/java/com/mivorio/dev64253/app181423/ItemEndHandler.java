/*
 * Brackets each feed item for the shared FeedEntryWriter. The item's start tag clears the writer
 * and its end tag saves the collected fields as one row, so field handlers must fire between the
 * two.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class ItemEndHandler extends BaseRule {
	ItemEndHandler(FeedRuleSet feedruleset, RuleType ruleType, String path, String... attrs) {
		super(ruleType, path, attrs);
		owner = feedruleset;
	}

	@Override
	public final void onTag(boolean isStartTag, Object obj)
	{
		FeedEntryWriter entryWriter;
		
		entryWriter = (FeedEntryWriter)obj;
		if (isStartTag)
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

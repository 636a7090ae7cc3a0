/*
 * Passes the first listed attribute of the matched element, when not null, to the entry writer as
 * the feed-wide base (feed_xmlbase), which lasts across items; other attribute indices are
 * ignored.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class FeedXmlBaseHandler extends BaseRule {
	FeedXmlBaseHandler(AtomParser atomparser, RuleType ruleType, String path, String... attrs) {
		super(ruleType, path, attrs);
		owner = atomparser;
	}

	@Override
	public final void onAttribute(int index, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter) obj;
		switch(index) {
		case 0:
			if(value != null)
				writer.setField("feed_xmlbase", value);
			break;

		default:
			break;
		}
	}

	final AtomParser owner;
}

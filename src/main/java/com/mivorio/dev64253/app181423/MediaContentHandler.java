/*
 * Stores the reported attribute, the url of an item's media content element per RssItemRules, as
 * the entry's media_link; FeedEntryWriter resolves it against xml:base and strips null characters.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class MediaContentHandler extends BaseRule {
	MediaContentHandler(RssItemRules rssitemrules, RuleType ruleType, String path, String... attrs) {
		super(ruleType, path, attrs);
		owner = rssitemrules;
	}

	@Override
	public final void onAttribute(int index, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter) obj;
		writer.setField("media_link", value);
	}

	final RssItemRules owner;
}

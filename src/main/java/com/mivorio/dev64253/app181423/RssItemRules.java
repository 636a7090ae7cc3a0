/*
 * Supplies RSS paths for FeedRuleSet: item fields under /rss/channel/item, the item element itself
 * under ITEM, and optionally a media content rule.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssItemRules extends ItemRules {
	public RssItemRules(boolean includeMedia) {
		mediaContentEnabled = includeMedia;
	}

	@Override
	public final Map getFieldPaths() {
		// A new map is built on each call. No content or updated path is given here, so RSS
		// content comes only from the encoded fallback in FeedEntryWriter.save.
		HashMap hashmap = new HashMap();
		hashmap.put("title", "/rss/channel/item/title");
		hashmap.put("link", "/rss/channel/item/link");
		hashmap.put("description", "/rss/channel/item/description");
		hashmap.put("pubdate", "/rss/channel/item/pubDate");
		hashmap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		hashmap.put("ITEM", "/rss/channel/item");
		return hashmap;
	}

	@Override
	public final String getItemPath() {
		return "/rss/channel/item";
	}

	@Override
	public final void addItemRules(ArrayList rules) {
		// The media content url rule is added only when the object was built with includeMedia
		// true.
		if (mediaContentEnabled)
			rules.add(new MediaContentHandler(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url"));
	}

	private boolean mediaContentEnabled;
}

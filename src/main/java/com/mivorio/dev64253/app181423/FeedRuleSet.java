package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

public final class FeedRuleSet {
	/**
	 * Adds a text rule for each field path the item rules supply. The ITEM path gets the handler
	 * that resets on item start and saves on item end. After that come the feed-specific rules,
	 * then either the YouTube rules or the thumbnail rules.
	 */
	public final void addRules(ArrayList rules, ItemRules items, boolean useThumbnails, boolean pullMediaLinks) {
		Map fieldPaths;

		fieldPaths = items.getFieldPaths();

		String path = (String) fieldPaths.get("title");		
		if (path != null)
			addTextRule(rules, "title", path);

		path = (String) fieldPaths.get("link");
		if (path != null)
			addTextRule(rules, "link", path);

		path = (String) fieldPaths.get("description");
		if (path != null)
			addTextRule(rules, "description", path);

		path = (String) fieldPaths.get("content");
		if (path != null)
			addTextRule(rules, "content", path);

		path = (String) fieldPaths.get("pubdate");
		if (path != null)
			addTextRule(rules, "pubdate", path);

		path = (String) fieldPaths.get("updated");
		if (path != null)
			addTextRule(rules, "updated", path);

		path = (String) fieldPaths.get("encoded");
		if (path != null)
			addTextRule(rules, "encoded", path);

		path = (String) fieldPaths.get("ITEM");
		if (path != null)
			rules.add(new ItemEndHandler(this, RuleType.TAG, path));
		
		// add initial entry read handlers (the ones specific to rss versus atom)
		items.addItemRules(rules);
		
		// Check for media:group/media:thumbnail given by Youtube
		if (pullMediaLinks) {
			// YouTube rules take precedence, and useThumbnails is ignored while pullMediaLinks is
			// set.
			items.addYoutubeRules(rules);
		} else {
			// If not youtube, then see if we're supposed to grab thumbnails
			if (useThumbnails) {
				// The flag tells whether group thumbnails are read as well
				items.addThumbnailRules(rules, !pullMediaLinks);
			}
		}
	}
	
	/**
	 * The element's text at path is left-trimmed and passed to setField under key. No attributes
	 * are read.
	 */
	public static void addTextRule(ArrayList rules, String key, String path) {
		rules.add(new TrimmedTextHandler(RuleType.CHARACTER, path, new String[0], key));
	}
}

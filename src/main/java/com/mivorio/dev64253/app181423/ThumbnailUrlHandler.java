/*
 * Stores the matched attribute value as the entry's thumb; ItemRules binds it to the url of a
 * media thumbnail directly under an item, and any later thumb value replaces it.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class ThumbnailUrlHandler extends BaseRule {
	ThumbnailUrlHandler(ItemRules itemrules, RuleType ruleType, String path, String... attrs) {
		super(ruleType, path, attrs);
		owner = itemrules;
	}

	@Override
	public final void onAttribute(int i, String value, Object entry) {
		FeedEntryWriter writer = (FeedEntryWriter)entry;
		writer.setField("thumb", value);
	}

	final ItemRules owner;
}

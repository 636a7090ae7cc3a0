/*
 * Reads the rel, type and href attributes of an Atom link element and stores the href as the
 * entry's link when the link is an HTML self or alternate one.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class AtomLinkHandler extends BaseRule {
	AtomLinkHandler(AtomParser atomparser, RuleType ruleType, String path, String... attrs) {
		super(ruleType, path, attrs);
		href = "";
		rel = "";
		type = "";
		owner = atomparser;
	}

	@Override
	public final void onAttribute(int index, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter) obj;
		switch(index) {
		case 0:
			rel = value;
			break;

		case 1:
			type = value;
			break;

		// The check uses rel and type kept from earlier calls, so indices 0 and 1 must arrive
		// before href.
		case 2:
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

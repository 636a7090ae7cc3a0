/*
 * Describes where an Atom feed's entries and their fields sit, for the ItemRules base to use.
 * Paths are in the stream parser's [namespace-uri]localName form under the Atom namespace.
 * getFieldPaths maps each field name, and ITEM, to a path under the entry element. addItemRules
 * adds attribute rules for an entry's links and for xml:base on the entry and on the feed.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AtomParser extends ItemRules {
	private static final String FEED = "/[http://www.w3.org/2005/Atom]feed";
	private static final String ENTRY = FEED + "/[http://www.w3.org/2005/Atom]entry";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	@Override
	public final Map getFieldPaths() {
		HashMap hashmap = new HashMap();
		hashmap.put("title", ENTRY + "/[http://www.w3.org/2005/Atom]title");
		hashmap.put("description", ENTRY + "/[http://www.w3.org/2005/Atom]summary");
		hashmap.put("content", ENTRY + "/[http://www.w3.org/2005/Atom]content");
		hashmap.put("pubdate", ENTRY + "/[http://www.w3.org/2005/Atom]published");
		hashmap.put("updated", ENTRY + "/[http://www.w3.org/2005/Atom]updated");
		hashmap.put("ITEM", ENTRY);
		return hashmap;
	}

	@Override
	public final String getItemPath() {
		return ENTRY;
	}

	@Override
	public final void addItemRules(ArrayList rules) {
		// The link rule gets rel, type and href as attribute indexes 0, 1 and 2, each null where a
		// link lacks it.
		rules.add(new AtomLinkHandler(this, RuleType.ATTRIBUTE, ENTRY + "/[http://www.w3.org/2005/Atom]link", "rel", "type", "href"));
		rules.add(new XmlBaseHandler(this, RuleType.ATTRIBUTE, ENTRY, XML_BASE));
		rules.add(new FeedXmlBaseHandler(this, RuleType.ATTRIBUTE, FEED, XML_BASE));
	}
}

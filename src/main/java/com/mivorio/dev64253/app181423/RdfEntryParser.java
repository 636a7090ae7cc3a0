/*
 * Maps each field name to its path in an RSS 1.0 document, each step a bracketed namespace before
 * the local name. Every path hangs off getItemPath, so overriding it moves them all.
 */
package com.mivorio.dev64253.app181423;

import java.util.HashMap;
import java.util.Map;

/** RSS 1.0: the items beside the channel element. */
public class RdfEntryParser extends ItemRules {
	static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
	static final String RSS = "[http://purl.org/rss/1.0/]";

	@Override
	public final Map getFieldPaths() {
		String item = getItemPath();
		HashMap hashmap = new HashMap();
		hashmap.put("title", item + "/" + RSS + "title");
		hashmap.put("link", item + "/" + RSS + "link");
		hashmap.put("description", item + "/" + RSS + "description");
		// Date and encoded content come from other namespaces than the RSS one.
		hashmap.put("pubdate", item + "/[http://purl.org/dc/elements/1.1/]date");
		hashmap.put("encoded", item + "/[http://purl.org/rss/1.0/modules/content/]encoded");
		hashmap.put("ITEM", item);
		return hashmap;
	}

	@Override
	public String getItemPath() {
		return RDF + "/" + RSS + "item";
	}
}

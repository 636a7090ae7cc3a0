/*
 * An XML rule that keeps a URL attribute and writes it to the entry's media_link field when the
 * format attribute is "5".
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class YoutubeFormatHandler extends BaseRule {
	YoutubeFormatHandler(ItemRules itemrules, RuleType ruleType, String path, String... attrs) {
		super(ruleType, path, attrs);
		url = "";
		format = "";
		owner = itemrules;
	}

	@Override
	public final void onAttribute(int i, String value, Object obj) {
		FeedEntryWriter writer = (FeedEntryWriter)obj;
	    // Index 0 is the URL and index 1 the format. The URL must arrive first, because the match
	    // writes whatever url holds at that moment, which is "" if it has not been seen.
	    switch (i) {
	    case 0:
	    	url = value;
	    	break;
	    case 1:
	    	format = value;
	    	if(format != null && format.equals("5")) {
				writer.setField("media_link", url);
	    	}
	    	break;
		}
	}

	private String url;
	private String format;
	final ItemRules owner;
}

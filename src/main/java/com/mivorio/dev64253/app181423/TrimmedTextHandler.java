/*
 * Forwards an element's text to the entry writer under the key given at construction, with leading
 * whitespace removed; trailing whitespace is kept as is.
 */
package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.RuleType;

final class TrimmedTextHandler extends BaseRule {	
	TrimmedTextHandler(RuleType ruleType, String path, String[] attrs, String bind) {
		super(ruleType, path, attrs);
		key = bind;
	}

	@Override
	public final void onText(String fieldValue, Object obj)
	{
		FeedEntryWriter entryWriter = (FeedEntryWriter) obj;
		// set value trimmed of leading spaces
		entryWriter.setField(key, fieldValue.replaceAll("^\\s+", ""));
	}

	final String key;
}

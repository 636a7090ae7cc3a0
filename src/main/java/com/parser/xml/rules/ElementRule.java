package com.parser.xml.rules;

/**
 * A rule the stream parser runs on the elements of one path, such as
 * /rss/channel/item/title or /[namespace-uri]feed/[namespace-uri]entry.
 */
public interface ElementRule {
	RuleType getType();

	/**
	 * Compared whole with the element's full path, with no wildcard or prefix matching.
	 */
	String getPath();

	String[] getAttributeNames();

	void onTag(boolean isStartTag, Object user);

	void onAttribute(int index, String value, Object user);

	void onText(String text, Object user);
}

package com.parser.xml.rules;

import com.a.a.a.c;

/**
 * A rule the stream parser runs on the elements of one path, such as
 * /rss/channel/item/title or /[namespace-uri]feed/[namespace-uri]entry.
 */
public interface ElementRule {
	c getType();

	String getPath();

	String[] getAttributeNames();

	void a(boolean isStartTag, Object user);

	void a(int index, String value, Object user);

	void a(String text, Object user);
}

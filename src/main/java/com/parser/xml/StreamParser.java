/*
 * Runs a set of ElementRule callbacks over an XML stream in one pass, using a namespace-aware pull
 * parser. It keeps a stack of element paths, each made of the parent path, a slash and the
 * element's name, and a matching stack of text buffers. A rule fires only when its path equals the
 * current path exactly. The stop flag is volatile, so stop() can come from another thread and ends
 * the loop before the next event.
 */
package com.parser.xml;

import android.util.Xml;

import com.parser.xml.rules.ElementRule;
import com.parser.xml.rules.RuleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Walks an XML document and runs the rules whose path is the path of the current element.
 * A namespaced element or attribute is written [namespace-uri]localName.
 */
public final class StreamParser {
	private final ElementRule[] rules;
	private volatile boolean stopped = false;

	public StreamParser(ElementRule[] rules) {
		this.rules = rules;
	}

	public final void stop() {
		stopped = true;
	}

	public final void parse(InputStream in, Object user) throws XmlParseException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);

			ArrayList<String> paths = new ArrayList<String>();
			ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
			int event = parser.getEventType();
			// After stop(), parse returns normally, and rules get no end call for elements still
			// open.
			while (event != XmlPullParser.END_DOCUMENT && !stopped) {
				if (event == XmlPullParser.START_TAG) {
					// For example, rss then channel gives /rss/channel. An empty parent makes the
					// root path start with a slash.
					String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
					String path = parent + "/" + name(parser.getNamespace(), parser.getName());
					paths.add(path);
					texts.add(new StringBuilder());
					// Rules run in array order, and several may share one path.
					for (ElementRule rule : rules) {
						if (!path.equals(rule.getPath()))
							continue;
						if (rule.getType() == RuleType.TAG) {
							rule.onTag(true, user);
						} else if (rule.getType() == RuleType.ATTRIBUTE) {
							String[] names = rule.getAttributeNames();
							for (int i = 0; i < names.length; i++)
								rule.onAttribute(i, attribute(parser, names[i]), user);
						}
					}
				} else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
					// Text goes to the innermost open element only, so a parent's text leaves out
					// its children's. Text before the root has no buffer and is dropped.
					texts.get(texts.size() - 1).append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					String path = paths.remove(paths.size() - 1);
					// CHARACTER rules get the text untrimmed, or an empty string for an element
					// with none. TAG rules get their end call here.
					String text = texts.remove(texts.size() - 1).toString();
					for (ElementRule rule : rules) {
						if (!path.equals(rule.getPath()))
							continue;
						if (rule.getType() == RuleType.CHARACTER)
							rule.onText(text, user);
						else if (rule.getType() == RuleType.TAG)
							rule.onTag(false, user);
					}
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML comes out as XmlParseException, while read errors pass through as
			// IOException.
			throw new XmlParseException(e);
		}
	}

	private static String name(String namespace, String localName) {
		if (namespace == null || namespace.length() == 0)
			return localName;
		return "[" + namespace + "]" + localName;
	}

	private static String attribute(XmlPullParser parser, String name) {
		if (name.startsWith("[")) {
			// A name written [uri]local is split into the namespace inside the brackets and the
			// local name after them.
			int end = name.indexOf(']');
			return parser.getAttributeValue(name.substring(1, end), name.substring(end + 1));
		}
		return parser.getAttributeValue(null, name);
	}
}

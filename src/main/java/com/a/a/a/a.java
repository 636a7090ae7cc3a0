package com.a.a.a;

import com.parser.xml.rules.ElementRule;

/**
 * Base rule: the hooks do nothing, the handlers override the ones their type uses.
 */
public abstract class a implements ElementRule {
	private final c type;
	private final String path;
	private final String[] attributeNames;

	public a(c type, String path, String... attributeNames) {
		this.type = type;
		this.path = path;
		this.attributeNames = attributeNames;
	}

	@Override
	public final c getType() {
		return type;
	}

	@Override
	public final String getPath() {
		return path;
	}

	@Override
	public final String[] getAttributeNames() {
		return attributeNames;
	}

	/** TAG rules: the element starts (true) or ends (false). */
	@Override
	public void a(boolean isStartTag, Object user) {
	}

	/** ATTRIBUTE rules: each named attribute by its index in the names, null when absent. */
	@Override
	public void a(int index, String value, Object user) {
	}

	/** CHARACTER rules: the text of the element. */
	@Override
	public void a(String text, Object user) {
	}
}

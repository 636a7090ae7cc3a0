package com.parser.xml.rules;

/**
 * Base rule: the hooks do nothing, the handlers override the ones their type uses.
 */
public abstract class BaseRule implements ElementRule {
	private final RuleType type;
	private final String path;
	private final String[] attributeNames;

	/**
	 * The names array is kept as given. Its order sets the index passed to onAttribute, and it is
	 * empty for TAG and CHARACTER rules.
	 */
	public BaseRule(RuleType type, String path, String... attributeNames) {
		this.type = type;
		this.path = path;
		this.attributeNames = attributeNames;
	}

	@Override
	public final RuleType getType() {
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
	public void onTag(boolean isStartTag, Object user) {
	}

	/** ATTRIBUTE rules: each named attribute by its index in the names, null when absent. */
	@Override
	public void onAttribute(int index, String value, Object user) {
	}

	/** CHARACTER rules: the text of the element. */
	@Override
	public void onText(String text, Object user) {
	}
}

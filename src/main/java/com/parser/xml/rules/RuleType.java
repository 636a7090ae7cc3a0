package com.parser.xml.rules;

/** The kinds of rule the stream parser runs. */
public enum RuleType {
	/**
	 * TAG runs at start and end, ATTRIBUTE at start only, CHARACTER at end only.
	 */
	TAG, ATTRIBUTE, CHARACTER
}

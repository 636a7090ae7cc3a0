/*
 * A checked exception that only wraps another throwable, kept as its cause.
 */
package com.parser.xml;

public class XmlParseException extends Exception {
	public XmlParseException(Throwable cause) {
		super(cause);
	}
}

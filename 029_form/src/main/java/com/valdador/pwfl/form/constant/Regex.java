/*
 * Regular expression patterns. Their lazy (.+?) and (.*?) groups capture the shortest text between
 * the delimiters.
 */
package com.valdador.pwfl.form.constant;

public final class Regex {

	public static final String FORBIDDEN_CHARS = "(;)";

	public static final String VALIDATION_ERROR_FIELD = "\\[(.+?)\\]";

	public static final String USERNAME_TEMPLATE = "<user>(.+?)<domain>";

	/**
	 * For a.b.V(1,2), the first pattern captures a.b.V and the second captures 1,2.
	 */
	public static final String VALIDATOR_CLASSPATH = "\\A(.*?)\\(";
	public static final String VALIDATOR_PARAMETERS = "\\((.*?)\\)";

	public static final String HYPERLINK_COMMENT = "(http(s)?://|www.)([^<> \\n\\r\\f]+)";

	private Regex() {
	}
}

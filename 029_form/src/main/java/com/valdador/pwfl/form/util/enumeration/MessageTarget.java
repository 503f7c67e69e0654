/*
 * Maps message target names such as qtip or side to constants; matching is exact, and null or
 * unmatched input returns null rather than a default such as NONE.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum MessageTarget {
	QTIP("qtip"),
	TITLE("title"),
	UNDER("under"),
	SIDE("side"),
	NONE("none"),
	INNER("inner");

	private String name;

	MessageTarget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static MessageTarget getByName(String name) {
		if (name == null) {
			return null;
		}
		for (MessageTarget messageTarget : MessageTarget.values()) {
			if (messageTarget.getName().compareTo(name) == 0) {
				return messageTarget;
			}
		}
		return null;
	}
}

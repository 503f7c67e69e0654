/*
 * Maps the input kinds text and password to constants; the exact lookup returns null for null or
 * unmatched input, so callers must handle null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum InputType {
	TEXT("text"),
	PASSWORD("password");

	private String name;

	InputType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static InputType getByName(String name) {
		if (name == null) {
			return null;
		}
		for (InputType inputType : InputType.values()) {
			if (inputType.getName().compareTo(name) == 0) {
				return inputType;
			}
		}
		return null;
	}
}

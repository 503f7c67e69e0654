/*
 * Maps lowercase, hyphenated tool names such as "auto-size-columns" to tool type constants.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum ToolType {
	CLOSE("close"), MINIMIZE("minimize"), MAXIMIZE("maximize"), RESTORE(
			"restore"), TOGGLE("toggle"), GEAR("gear"), PREV("prev"), NEXT(
			"next"), PIN("pin"), UNPIN("unpin"), RIGHT("right"), LEFT("left"), DOWN(
			"down"), UP("up"), REFRESH("refresh"), PLUS("plus"), MINUS("minus"), SEARCH(
			"search"), SAVE("save"), HELP("help"), PRINT("print"), EXPAND(
			"expand"), COLLAPSE("collapse"), AUTO_SIZE_COLUMNS(
			"auto-size-columns"), EXPAND_GROUPS("expand-groups"), COLLAPSE_GROUPS(
			"collapse-groups");
	private String name;

	ToolType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * There is no default constant here: null input and unknown names both return null, so callers
	 * must check the result.
	 */
	public static ToolType getByName(String name) {
		if (name == null) {
			return null;
		}
		for (ToolType type : ToolType.values()) {
			// A compareTo result of zero means an exact, case-sensitive string match.
			if (type.getName().compareTo(name) == 0) {
				return type;
			}
		}
		return null;
	}
}

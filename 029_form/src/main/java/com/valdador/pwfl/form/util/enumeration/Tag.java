/*
 * Maps HTML element names to constants; getByName treats null or any unlisted name, such as
 * "span", as DIV.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum Tag {

	APPLET("applet"), DIV("div"), IFRAME("iframe"), PARAM("param");

	private String name;

	private Tag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Tag getByName(String name) {
		if (name == null) {
			return DIV;
		}
		for (Tag tag : values()) {
			if (tag.getName().compareTo(name) == 0) {
				return tag;
			}
		}
		return DIV;
	}

}

/*
 * Wraps SVG attribute names; getName returns the attribute text.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum SVGProperty {

	FILL("fill");

	private String name;

	private SVGProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

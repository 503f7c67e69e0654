/*
 * Maps layout names to constants with lowercase string forms; the lookup scans all sixteen
 * constants in order and returns null for null or unknown names.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum Layout {
	ABSOLUTE("absolute"),
	ACCORDION("accordion"),
	ANCHOR("anchor"),
	AUTO("auto"),
	AUTOCOMPONENT("autocomponent"),
	AUTOCONTAINER("autocontainer"),
	BORDER("border"),
	BOX("box"),
	CARD("card"),
	CHECKBOXGROUP("checkboxgroup"),
	COLUMN("column"),
	FIT("fit"),
	FORM("form"),
	HBOX("hbox"),
	TABLE("table"),
	VBOX("vbox");

	private String name;

	Layout(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Layout getByName(String name) {
		if (name == null) {
			return null;
		}
		for (Layout layout : Layout.values()) {
			// The whole string is compared, so "auto" never matches AUTOCOMPONENT and "Fit"
			// matches nothing.
			if (layout.getName().compareTo(name) == 0) {
				return layout;
			}
		}
		return null;
	}	
}

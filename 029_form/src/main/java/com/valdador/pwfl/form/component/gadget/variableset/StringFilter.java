/*
 * Filter subtype whose constructor passes the type name "string" to Filter.
 */
package com.valdador.pwfl.form.component.gadget.variableset;

public class StringFilter extends Filter {

	public StringFilter() {
		super("string");
	}

}

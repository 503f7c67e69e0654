/*
 * Holds the click count for cell editing, two, in a class with no instances.
 */
package com.valdador.pwfl.form.constant;

public final class CellEditingConfig {

	public static final Integer CLICKS_TO_EDIT = 2;
	
	private CellEditingConfig() {}
	
}

/*
 * A column component with type string rownumberer and no fields of its own.
 */
package com.valdador.pwfl.form.component.column;

public class RowNumberer extends Column {

	public RowNumberer() {
		super("rownumberer");
	}
	
}

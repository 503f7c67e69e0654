/*
 * A column component whose type string is fixed to chooseusercolumn.
 */
package com.valdador.pwfl.form.component.column;

public class ChooseUserColumn extends Column {

	public ChooseUserColumn() {
		super("chooseusercolumn");
	}

}

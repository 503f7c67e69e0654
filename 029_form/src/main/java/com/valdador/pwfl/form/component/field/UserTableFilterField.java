/*
 * A TextField that adds only the type string "usertablefilterfield".
 */
package com.valdador.pwfl.form.component.field;

public class UserTableFilterField extends TextField {

	public UserTableFilterField() {
		super("usertablefilterfield");
	}
}

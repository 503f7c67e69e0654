/*
 * A panel subclass that passes the fixed string "form" to its parent constructor.
 */
package com.valdador.pwfl.form.component.panel;

public class FormPanel extends Panel {
	
	public FormPanel() {
		super("form");
	}

}

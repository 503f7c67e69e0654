/*
 * Makes a Button for variable-set toolbars whose scale is always set to "small", with or without
 * an xtype.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.button.Button;

public class VariableSetToolbarButton extends Button {

	public VariableSetToolbarButton() {
		super();
		setScale("small");
	}
	
	public VariableSetToolbarButton(String xtype) {
		super(xtype);
		setScale("small");
	}
	
}

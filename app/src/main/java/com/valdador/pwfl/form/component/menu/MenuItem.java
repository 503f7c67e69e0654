package com.valdador.pwfl.form.component.menu;

import com.valdador.pwfl.form.component.button.Button;

/**
 * Menu entry: a button with the "menuitem" xtype, so it takes text, icon and handler settings alike.
 */
public class MenuItem extends Button {

	public MenuItem() {
		super("menuitem");
	}

	protected MenuItem(String xtype) {
		super(xtype);
	}

}

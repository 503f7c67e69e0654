package com.valdador.pwfl.form.component.toolbar;

import com.valdador.pwfl.form.component.container.Container;

/**
 * Container of buttons and fields, xtype "toolbar".
 */
public class Toolbar extends Container {

	public Toolbar() {
		super("toolbar");
	}

	protected Toolbar(String xtype) {
		super(xtype);
	}

}

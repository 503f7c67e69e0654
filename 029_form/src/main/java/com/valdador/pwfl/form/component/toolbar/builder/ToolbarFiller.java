/*
 * Toolbar component with xtype tbfill by default. Subclasses can pass a different xtype through
 * the protected constructor.
 */
package com.valdador.pwfl.form.component.toolbar.builder;

import com.valdador.pwfl.form.component.Component;

public class ToolbarFiller extends Component {

	protected ToolbarFiller(String xtype) {
		super(xtype);
	}

	public ToolbarFiller() {
		super("tbfill");
	}

}

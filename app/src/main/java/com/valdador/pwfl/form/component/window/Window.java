/*
 * Adds a modal flag to a panel; the protected constructor lets subclasses use another xtype.
 */
package com.valdador.pwfl.form.component.window;

import com.valdador.pwfl.form.component.panel.Panel;
import lombok.Getter;
import lombok.Setter;

/**
 * Floating panel, xtype "window".
 */
@Getter
@Setter
public class Window extends Panel {

	private Boolean modal;

	public Window() {
		super("window");
	}

	protected Window(String xtype) {
		super(xtype);
	}

}

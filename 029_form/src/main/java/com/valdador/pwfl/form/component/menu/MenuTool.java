package com.valdador.pwfl.form.component.menu;

import com.valdador.pwfl.form.component.container.Container;

import lombok.Getter;
import lombok.Setter;

/**
 * Tool z menu
 * 
 * @see Menu
 */
@Getter
@Setter
public class MenuTool extends Container {

	/**
	 * Label toolbar'a
	 */
	private String text;
	/**
	 * Menu, które ma zostać wyświetlone
	 */
	private Menu menu;

	/**
	 * Passes an empty xtype to Container, so this tool has no xtype of its own.
	 */
	public MenuTool() {
		super("");
	}
	
}

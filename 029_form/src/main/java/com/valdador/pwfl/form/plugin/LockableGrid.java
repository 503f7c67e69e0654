/*
 * Declares a lockablegrid plugin with the fixed plugin id lockable_grid and no other settings.
 */
package com.valdador.pwfl.form.plugin;

public class LockableGrid extends Plugin {

	public LockableGrid() {
		super("lockablegrid");
		setPluginId("lockable_grid");
	}

}

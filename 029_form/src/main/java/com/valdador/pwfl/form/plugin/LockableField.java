/*
 * Declares a lockablefield plugin with the fixed plugin id lockable_field and no other settings.
 */
package com.valdador.pwfl.form.plugin;

public class LockableField extends Plugin {

	public LockableField() {
		super("lockablefield");
		setPluginId("lockable_field");
	}

}

/*
 * Extends the menu builder contract with a per-class key prefix.
 */
package com.valdador.pwfl.web.menu;

import com.valdador.plugin.framework.web.support.MenuBuilder;

public interface ModuleMenuBuilder extends MenuBuilder {

	public default String getKeyPrefix() {
		// Uses the runtime class, so each implementation defaults to its own name.
		return getClass().getName();
	}

}

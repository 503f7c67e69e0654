/*
 * Menu builder contract adding a default key prefix.
 */
package com.valdador.pwfl.web.menu;

import com.valdador.plugin.framework.web.support.MenuBuilder;

public interface ApplicationMenuBuilder extends MenuBuilder {

	/**
	 * Uses the runtime class name, so each implementing class gets its own prefix.
	 */
	default String getKeyPrefix() {
		return this.getClass().getName();
	}
}

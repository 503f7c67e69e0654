/*
 * Collects a view's distinguishing rules in a container whose metadata is set hidden and not
 * selectable, the same flags each rule sets on itself.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoViewVariablesDistinguishContainer extends ConfigurationDtoContainer<ConfigurationDtoViewVariableDistinguish>{

	public ConfigurationDtoViewVariablesDistinguishContainer() {
		super();
		getMetadata().setHidden(true);
		getMetadata().setSelectable(false);
	}
}

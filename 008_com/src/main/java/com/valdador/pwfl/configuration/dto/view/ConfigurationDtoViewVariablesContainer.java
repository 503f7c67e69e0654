/*
 * Collects a view's variable settings in a container whose metadata is marked hidden from the
 * moment it is built.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoViewVariablesContainer extends ConfigurationDtoContainer<ConfigurationDtoViewVariable>{

	public ConfigurationDtoViewVariablesContainer() {
		getMetadata().setHidden(true);
	}
}

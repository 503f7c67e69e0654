/*
 * Collects a view's protection entries in a container whose metadata is marked hidden as soon as
 * it is built.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoViewProtectionsContainer extends ConfigurationDtoContainer<ConfigurationDtoViewProtection> {

	public ConfigurationDtoViewProtectionsContainer() {
		getMetadata().setHidden(true);
	}
}

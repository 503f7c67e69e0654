/*
 * Groups substitution entries in the shared container type and turns off the display-properties
 * flag in its metadata when created.
 */
package com.valdador.pwfl.configuration.dto.workflow.subsitution;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoSubstitutionsContainer extends ConfigurationDtoContainer<ConfigurationDtoSubstitution>{

	public ConfigurationDtoSubstitutionsContainer() {
		getMetadata().setDisplayProperties(false);
	}

}

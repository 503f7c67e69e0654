/*
 * Typed container of resource groups; its constructor switches off property display in the
 * metadata of every new instance.
 */
package com.valdador.pwfl.configuration.dto.calendar.resources;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoCalendarResourceGroupsContainer extends ConfigurationDtoContainer<ConfigurationDtoCalendarResourceGroup> {	
	
	public ConfigurationDtoCalendarResourceGroupsContainer() {
		getMetadata().setDisplayProperties(false);
	}

}

/*
 * Typed container of calendar resources; its constructor switches off property display in the
 * metadata of every new instance.
 */
package com.valdador.pwfl.configuration.dto.calendar.resources;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoCalendarResourcesContainer extends ConfigurationDtoContainer<ConfigurationDtoCalendarResource> {	
	
	public ConfigurationDtoCalendarResourcesContainer() {
		getMetadata().setDisplayProperties(false);
	}

}

/*
 * Carries one resource group's configuration: name, description, the parent group reference as
 * text, and its shares.
 */
package com.valdador.pwfl.configuration.dto.calendar.resources;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendarShareContainer;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoCalendarResourceGroup extends ConfigurationDtoConfigObject {

	private String name;
	private String description;
	private String parentResourceGroup;

	/**
	 * Each group gets its own share container at construction.
	 */
	private ConfigurationDtoCalendarShareContainer shares = new ConfigurationDtoCalendarShareContainer();
	
}

/*
 * Carries one calendar resource's configuration: name, description, its group reference, an
 * overlap setting held as text, an inactive flag and its shares.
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
public class ConfigurationDtoCalendarResource extends ConfigurationDtoConfigObject {

	private String name;
	private String description;
	private String resourceGroup;
	private String allowOverlappingEvents;

	private boolean inactive;

	/**
	 * Each resource gets its own share container at construction.
	 */
	private ConfigurationDtoCalendarShareContainer shares = new ConfigurationDtoCalendarShareContainer();

}

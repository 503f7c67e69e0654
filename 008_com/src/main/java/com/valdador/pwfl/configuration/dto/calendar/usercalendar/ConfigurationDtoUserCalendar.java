/*
 * Configuration of a user calendar that adds a list of resource group references, held as strings,
 * to the calendar base.
 */
package com.valdador.pwfl.configuration.dto.calendar.usercalendar;

import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendar;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoUserCalendar extends ConfigurationDtoCalendar {

	/**
	 * Starts as an empty list, so callers can add entries directly.
	 */
	private List<String> resourceGroups = new ArrayList<String>();

	public ConfigurationDtoUserCalendar(String name, String owner) {
		super(name, owner);
	}
}

/*
 * Typed container of process calendar configurations that adds nothing to the generic container
 * base.
 */
package com.valdador.pwfl.configuration.dto.calendar.processcalendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessCalendarsContainer extends ConfigurationDtoContainer<ConfigurationDtoProcessCalendar> {	
	
}

/*
 * Typed container of view calendar configurations that adds nothing to the generic container base.
 */
package com.valdador.pwfl.configuration.dto.calendar.viewcalendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoViewCalendarsContainer extends ConfigurationDtoContainer<ConfigurationDtoViewCalendar> {	
	
}

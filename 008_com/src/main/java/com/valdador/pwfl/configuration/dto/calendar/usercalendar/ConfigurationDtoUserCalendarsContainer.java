/*
 * Typed container of user calendar configurations that adds nothing to the generic container base.
 */
package com.valdador.pwfl.configuration.dto.calendar.usercalendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoUserCalendarsContainer extends ConfigurationDtoContainer<ConfigurationDtoUserCalendar> {	
	
}

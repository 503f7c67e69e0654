/*
 * Typed container of process calendar criteria; its constructor marks the metadata hidden for each
 * new instance.
 */
package com.valdador.pwfl.configuration.dto.calendar.processcalendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessCalendarCriteriaContainer extends ConfigurationDtoContainer<ConfigurationDtoProcessCalendarCriteria> {

	public ConfigurationDtoProcessCalendarCriteriaContainer() {
		getMetadata().setHidden(true);
	}
	
}

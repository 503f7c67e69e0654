/*
 * Typed container of calendar sets, held as the calendarSets branch of the calendars container.
 */
package com.valdador.pwfl.configuration.dto.calendar.calendarSet;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoCalendarSetsContainer extends ConfigurationDtoContainer<ConfigurationDtoCalendarSet> {}

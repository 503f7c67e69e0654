/*
 * Typed container of external calendars, held as the externalCalendars branch of the calendars
 * container.
 */
package com.valdador.pwfl.configuration.dto.calendar.externalcalendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoExternalCalendarsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoExternalCalendar> {}

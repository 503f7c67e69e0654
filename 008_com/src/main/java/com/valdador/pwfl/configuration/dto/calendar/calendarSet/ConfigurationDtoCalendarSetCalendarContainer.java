/*
 * Hidden, typed container of the calendars that belong to one calendar set, created for each set's
 * calendars field.
 */
package com.valdador.pwfl.configuration.dto.calendar.calendarSet;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoCalendarSetCalendarContainer
        extends ConfigurationDtoContainer<ConfigurationDtoCalendarSetCalendar> {

    public ConfigurationDtoCalendarSetCalendarContainer() {
        // Set on construction, so each set's calendar list starts out hidden.
        getMetadata().setHidden(true);
    }
}

/*
 * Calendar entry for an external source that adds a url and a sync interval in minutes to the base
 * calendar fields.
 */
package com.valdador.pwfl.configuration.dto.calendar.externalcalendar;

import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendar;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoExternalCalendar extends ConfigurationDtoCalendar {

    private String url;
    /**
     * Boxed Integer, so it stays null until set and callers must handle the unset case.
     */
    private Integer syncIntervalMinutes;

    public ConfigurationDtoExternalCalendar(String name, String owner) {
        // Passes name and owner unchanged to the base calendar constructor and leaves url and
        // interval unset.
        super(name, owner);
    }
}

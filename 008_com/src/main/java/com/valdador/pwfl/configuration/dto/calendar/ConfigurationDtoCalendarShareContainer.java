/*
 * Typed container of calendar share entries whose constructor marks its own metadata as hidden.
 */
package com.valdador.pwfl.configuration.dto.calendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoCalendarShareContainer extends ConfigurationDtoContainer<ConfigurationDtoCalendarShare> {

    public ConfigurationDtoCalendarShareContainer() {
        // Runs on every construction, so every share container starts hidden, including those
        // created as field initializers in calendar sets.
        getMetadata().setHidden(true);
    }
}

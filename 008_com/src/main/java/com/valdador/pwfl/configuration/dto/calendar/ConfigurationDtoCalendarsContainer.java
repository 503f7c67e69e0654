/*
 * Top-level calendar configuration node, flagged as a config container, that owns one
 * sub-container for each calendar kind: resources, resource groups, user, view, process and
 * external calendars, and calendar sets. Callers reach a branch through its generated getter and
 * fill that container in place. Lombok @Data with callSuper equality makes two instances equal
 * only when the superclass state and all seven sub-containers are equal.
 */
package com.valdador.pwfl.configuration.dto.calendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.calendar.calendarSet.ConfigurationDtoCalendarSetsContainer;
import com.valdador.pwfl.configuration.dto.calendar.externalcalendar.ConfigurationDtoExternalCalendarsContainer;
import com.valdador.pwfl.configuration.dto.calendar.processcalendar.ConfigurationDtoProcessCalendarsContainer;
import com.valdador.pwfl.configuration.dto.calendar.resources.ConfigurationDtoCalendarResourceGroupsContainer;
import com.valdador.pwfl.configuration.dto.calendar.resources.ConfigurationDtoCalendarResourcesContainer;
import com.valdador.pwfl.configuration.dto.calendar.usercalendar.ConfigurationDtoUserCalendarsContainer;
import com.valdador.pwfl.configuration.dto.calendar.viewcalendar.ConfigurationDtoViewCalendarsContainer;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ConfigurationDtoCalendarsContainer extends ConfigurationDtoConfigObject {

    private final ConfigurationDtoCalendarResourcesContainer calendarResources = new ConfigurationDtoCalendarResourcesContainer();
    private final ConfigurationDtoCalendarResourceGroupsContainer calendarResourceGroups = new ConfigurationDtoCalendarResourceGroupsContainer();
    private final ConfigurationDtoUserCalendarsContainer userCalendars = new ConfigurationDtoUserCalendarsContainer();
    private final ConfigurationDtoViewCalendarsContainer viewCalendars = new ConfigurationDtoViewCalendarsContainer();
    private final ConfigurationDtoProcessCalendarsContainer processCalendars = new ConfigurationDtoProcessCalendarsContainer();
    private final ConfigurationDtoExternalCalendarsContainer externalCalendars = new ConfigurationDtoExternalCalendarsContainer();
    private final ConfigurationDtoCalendarSetsContainer calendarSets = new ConfigurationDtoCalendarSetsContainer();

    public ConfigurationDtoCalendarsContainer() {
        super();
        // Only this node sets the config-container flag; the sub-containers it creates keep their
        // own default metadata.
        this.getMetadata().setConfigContainer(true);
    }
}

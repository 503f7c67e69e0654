/*
 * Configuration categories that can be chosen for export through
 * ConfigurationExportService.exportConfiguration.
 */
package com.valdador.pwfl.configuration;

public enum ConfigurationTypes {
    GROUPS,
    USERS,
    DOMAINS,
    POSITIONS,
    ORGUNITS,
    DEVICES,
    DIRECTORIES,
    DOCCLASSES,
    LINKS,
    PROCESSES,
    SUBSTITUTIONS,
    PRIVATEVIEWS,
    PUBLICVIEWS,
    DASHBOARDS,
    TRANSLATIONS,
    SCHEDULEDTASKS,
    FAVOURITES,
    PLUGINS,
    PASSWORDPOLICIESDEFINITIONS,
    GLOBALPASSWORDPOLICY,
    ASSIGNEDPASSWORDPROFILES,

    /**
     * Calendar categories form a trailing group; inserting constants earlier shifts the ordinal of
     * every constant after them.
     */
    CALENDARRESOURCES,
    CALENDARRESOURCEGROUPS,
    USERCALENDARS,
    VIEWCALENDARS,
    PROCESSCALENDARS,
    EXTERNALCALENDARS,
    CALENDARSETS
}

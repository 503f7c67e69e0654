package com.valdador.pwfl.calendar.resource;

/**
 * Whether events of a calendar resource may overlap.
 */
public enum CalendarResourceOverlappingEventsOptions {
    ALLOW,
    FORBID
}

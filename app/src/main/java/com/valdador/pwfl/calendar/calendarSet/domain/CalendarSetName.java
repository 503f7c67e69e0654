package com.valdador.pwfl.calendar.calendarSet.domain;

/**
 * The name of a calendar set.
 */
public record CalendarSetName(String name) {
}

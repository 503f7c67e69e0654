package com.valdador.pwfl.calendar.calendarSet.domain;

/**
 * The id of a calendar set.
 */
public record CalendarSetId(Long id) {
}

package com.valdador.pwfl.calendar.calendarSet.domain.share;

/**
 * The id of a calendar set's share.
 */
public record CalendarSetShareId(long id) {
}

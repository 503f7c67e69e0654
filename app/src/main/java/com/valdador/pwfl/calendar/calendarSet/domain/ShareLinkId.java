package com.valdador.pwfl.calendar.calendarSet.domain;

/**
 * The id of a calendar set's public iCalendar link.
 */
public record ShareLinkId(String shareLinkId) {
}

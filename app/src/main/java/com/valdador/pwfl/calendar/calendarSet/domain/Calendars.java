package com.valdador.pwfl.calendar.calendarSet.domain;

import java.util.List;

/**
 * The calendars of a calendar set, in their order.
 */
public record Calendars(List<CalendarId> calendars) {
}

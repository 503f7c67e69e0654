package com.valdador.pwfl.calendar;

import java.time.OffsetDateTime;

/**
 * The interval a calendar is read for; whole days when allDay.
 */
public record Period(boolean allDay, OffsetDateTime fromDateTime, OffsetDateTime toDateTime) {
}

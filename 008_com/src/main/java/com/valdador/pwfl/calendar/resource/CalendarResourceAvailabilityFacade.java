/*
 * Declares one query that lists a calendar resource's reservations within a period bounded by UTC
 * start and end times.
 */
package com.valdador.pwfl.calendar.resource;

import java.time.LocalDateTime;
import java.util.List;

public interface CalendarResourceAvailabilityFacade {

    List<CalendarResourceReservationDto> getCalendarResourceReservationsInPeriod(
            long calendarResourceId,
            LocalDateTime startDateTimeUtc,
            LocalDateTime endDateTimeUtc);
}

/*
 * Describes one reservation on a calendar resource, tagged by source as event or process, with a
 * nullable event id and UTC bounds.
 */
package com.valdador.pwfl.calendar.resource;

import java.time.LocalDateTime;

public record CalendarResourceReservationDto(
        long calendarResourceId,
        ReservationSource source,
        Long eventId,
        String processId,
        boolean allDay,
        LocalDateTime startDateTimeUtc,
        LocalDateTime endDateTimeUtc
) {
    enum ReservationSource {
        EVENT,
        PROCESS
    }
}

package com.valdador.pwfl.calendar.resource;

import com.valdador.pwfl.calendar.event.Event;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * The event (or its occurrence, by its start and end) being edited, left out when a resource's
 * occupation is checked.
 */
@Getter
@Setter
public class CalendarResourceCheckEventExclusion {

    private final Event event;
    private boolean allDay;
    private LocalDateTime startDateTimeUTC;
    private LocalDateTime endDateTimeUTC;

    public CalendarResourceCheckEventExclusion(Event event) {
        this.event = event;
    }
}

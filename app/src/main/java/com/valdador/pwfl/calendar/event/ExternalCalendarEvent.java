package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.calendar.ExternalCalendar;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * An event read from an external calendar's iCalendar data; not stored.
 */
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class ExternalCalendarEvent extends Event {

    private Long id;
    private ExternalCalendar calendar;
}

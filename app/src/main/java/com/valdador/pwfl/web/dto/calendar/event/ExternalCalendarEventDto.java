/*
 * Adds to the common event data the external calendar the event belongs to and a description.
 * Lombok's equality, hashing and toString take in the EventDto fields as well.
 */
package com.valdador.pwfl.web.dto.calendar.event;

import com.valdador.pwfl.web.dto.calendar.CalendarDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * An event of an external calendar.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public final class ExternalCalendarEventDto extends EventDto {

    private CalendarDto calendar;
    private String description;
}

package com.valdador.pwfl.web.dto.calendar.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * What every calendar event shows: its id and title, whether it takes whole days, its start and
 * end as formatted for the calendar view, and how the view displays it.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@SuperBuilder
public abstract class EventDto {

    private Long id;
    private String title;
    private boolean allDay;
    private String startDateTime;
    private String endDateTime;
    private String eventDisplay;
}

package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.CalendarVariable;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A process a process calendar shows, at the dates of its variables, with its open activity; not stored.
 */
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class ProcessCalendarEvent extends Event {

    private Long id;
    private ProcessCalendar calendar;
    private String processId;
    private String activityId;
    private List<String> performersIds;
    private List<CalendarVariable> variables;
    private String titleMonth;
    private String titleWeek;
    private String titleDay;
    private String activityState;
}

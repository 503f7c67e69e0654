/*
 * Carries one process that a view calendar shows: its process and activity ids and keys, the date
 * variables that place it, a title for each of the month, week and day views, and whether it can
 * be executed. It is built in memory and never persisted.
 */
package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.CalendarVariable;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A process a view calendar shows, at the dates of its variables; not stored.
 */
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class ViewCalendarEvent extends Event {

    private Long id;
    private ViewCalendar calendar;
    private String processId;
    private String activityId;
    private List<CalendarVariable> variables;
    private String titleMonth;
    private String titleWeek;
    private String titleDay;
    private String processKey;
    private String activityKey;
    private boolean canBeExecuted;
}

package com.valdador.pwfl.calendar.event;

/**
 * A process started from a process calendar at the chosen time: its date variables get the start
 * and end (dates for whole days, else with an offset).
 */
public record CreateProcessCalendarEvent(String startDateTime, String endDateTime, boolean allDay) {
}

package com.valdador.pwfl.calendar.event;

/**
 * A process of a process calendar moved to another time: its date variables get the new start and
 * end.
 */
public record ModifyProcessCalendarEvent(String processId, String startDateTime, String endDateTime, boolean allDay) {
}

package com.valdador.pwfl.calendar;

/**
 * A process variable that a calendar event of a process shows: its id, name and value.
 */
public record CalendarVariable(String id, String name, String value) {
}

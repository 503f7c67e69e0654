package com.valdador.pwfl.calendar;

/**
 * A process variable that a calendar event of a process shows.
 */
public class CalendarVariable {
}

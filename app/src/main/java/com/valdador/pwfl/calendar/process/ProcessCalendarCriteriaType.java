package com.valdador.pwfl.calendar.process;

/**
 * How a criterion's value and the process variable are compared: as text, as numbers or as dates.
 */
public enum ProcessCalendarCriteriaType {
    STRING,
    NUMBER,
    DATE
}

package com.valdador.pwfl.calendar.process;

/**
 * The comparison of a process variable with a criterion's value.
 */
public enum ProcessCalendarCriteriaOperator {
    EQUAL,
    NOT_EQUAL,
    GREATER,
    LESS,
    CONTAINS
}

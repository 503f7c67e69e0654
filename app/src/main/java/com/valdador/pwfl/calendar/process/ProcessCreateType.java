package com.valdador.pwfl.calendar.process;

/**
 * How a process calendar lets users start a process: not at all, through the form, or from the
 * calendar.
 */
public enum ProcessCreateType {
    DISABLED,
    FORM,
    CALENDAR
}

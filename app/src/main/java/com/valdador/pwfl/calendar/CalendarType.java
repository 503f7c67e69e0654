package com.valdador.pwfl.calendar;

/**
 * The kinds of calendar; each stored calendar's row carries its kind.
 */
public enum CalendarType {
    USER,
    VIEW,
    PROCESS,
    DEFAULT,
    EXTERNAL
}

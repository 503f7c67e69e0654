package com.valdador.pwfl.calendar.event;

/**
 * How long a recurring event repeats: for ever, until a day, or for a number of occurrences.
 */
public enum RepeatUntilType {
    NEVER,
    UNTIL_DAY,
    UNTIL_AFTER
}

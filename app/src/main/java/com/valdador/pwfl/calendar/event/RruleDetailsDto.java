package com.valdador.pwfl.calendar.event;

import org.dmfs.rfc5545.recur.Freq;

/**
 * A recurrence as the calendar's form gives it: every so many days, weeks, months or years, until
 * a day (yyyy-MM-dd) or after a number of occurrences, or for ever.
 */
public record RruleDetailsDto(int repeatEveryNumber, Freq repeatEveryType, RepeatUntilType repeatUntilType,
                              int repeatUntilAfter, String repeatUntilDay) {
}

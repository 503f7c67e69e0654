/*
 * Maps period units to fixed millisecond lengths and picks the largest unit that evenly divides a
 * period.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import java.util.Arrays;
import java.util.Comparator;

public enum PeriodUnit {
    MINUTES("minute", 1000 * 60),
    /**
     * Each constant builds on the one declared before it, so declaration order must stay
     * ascending.
     */
    HOURS("hour", MINUTES.getUnitPeriodMilliseconds() * 60),
    DAYS("day", HOURS.getUnitPeriodMilliseconds() * 24),
    MONTHS("month", DAYS.getUnitPeriodMilliseconds() * 30);

    private static final PeriodUnit[] VALUES = PeriodUnit.values();

    /**
     * Returns unit with highest order that is a divisor of period
     */
    public static PeriodUnit estimateUnit(long milliseconds) {
        // Reverse order tries MONTHS first: 7,200,000 ms fails month and day but divides by hour,
        // giving HOURS. Zero gives MONTHS, and 90,000 ms matches nothing and falls back to
        // MINUTES.
        return Arrays.stream(VALUES).sorted(Comparator.reverseOrder())
                .filter(unit -> milliseconds % unit.getUnitPeriodMilliseconds() == 0)
                .findFirst()
                .orElse(MINUTES); //least significant
    }

    private final String unitName;
    private final long unitPeriodMilliseconds;

    PeriodUnit(String unit, long milliseconds) {
        this.unitName = unit;
        this.unitPeriodMilliseconds = milliseconds;
    }

    public String getUnitName() {
        return unitName;
    }

    public long getUnitPeriodMilliseconds() {
        return unitPeriodMilliseconds;
    }
}

package com.valdador.pwfl.calendar.process;

import javax.persistence.AttributeConverter;

/**
 * On which days a process may be started from a process calendar. Stored as three flags, "W", "S"
 * and "H" for each day kind allowed.
 */
public record ProcessCreateRestriction(boolean allowWorkdays, boolean allowSaturdays, boolean allowHolidays) {

    public static class Converter implements AttributeConverter<ProcessCreateRestriction, String> {

        @Override
        public String convertToDatabaseColumn(ProcessCreateRestriction restriction) {
            if (restriction == null) {
                return null;
            }
            return (restriction.allowWorkdays() ? "W" : "") + (restriction.allowSaturdays() ? "S" : "")
                    + (restriction.allowHolidays() ? "H" : "");
        }

        @Override
        public ProcessCreateRestriction convertToEntityAttribute(String flags) {
            if (flags == null) {
                return null;
            }
            return new ProcessCreateRestriction(flags.contains("W"), flags.contains("S"), flags.contains("H"));
        }
    }
}

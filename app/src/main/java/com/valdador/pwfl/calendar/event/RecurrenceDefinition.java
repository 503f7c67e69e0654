/*
 * Holds how long each occurrence lasts and its recurrence rule, and converts the pair to and from
 * the single text column it is stored in.
 */
package com.valdador.pwfl.calendar.event;

import javax.persistence.AttributeConverter;

/**
 * How a recurring event repeats: the length of each occurrence and its RFC 5545 rule. Stored as
 * "minutes;rule".
 */
public record RecurrenceDefinition(int durationMinutes, String recurrencePattern) {

    public static class Converter implements AttributeConverter<RecurrenceDefinition, String> {

        @Override
        public String convertToDatabaseColumn(RecurrenceDefinition definition) {
            return definition == null ? null : definition.durationMinutes() + ";" + definition.recurrencePattern();
        }

        @Override
        public RecurrenceDefinition convertToEntityAttribute(String value) {
            if (value == null) {
                return null;
            }
            // Splits at the first semicolon only, so a rule that has its own semicolons survives
            // the round trip: "60;FREQ=DAILY;COUNT=3" reads back as 60 and "FREQ=DAILY;COUNT=3".
            int separator = value.indexOf(';');
            return new RecurrenceDefinition(Integer.parseInt(value.substring(0, separator)), value.substring(separator + 1));
        }
    }
}

/*
 * Maps the type names used for archive indices to enum constants and turns raw index strings into
 * typed Java values. Callers resolve a constant with getType by its external name and then call
 * parse, which returns null for blank input in every constant. DATE and DATETIME first pass the
 * text through normalizeDate. That method tries the shared INPUT_FORMATTERS list and rewrites the
 * first match into one fixed pattern before the final parse.
 */
package com.valdador.pwfl.archive;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public enum IndexType {
    STRING("string"){
        @Override
        public Object parse(String value) {
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                return value;
            }
        }
    },
    LONG("integer"){
        @Override
        public Object parse(String value) {
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                // A non-numeric string throws NumberFormatException to the caller.
                return Long.valueOf(value);
            }
        }
    },
    LIST("list"){
        @Override
        public Object parse(String value) {
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                // Returned as the raw string, unsplit, exactly like STRING.
                return value;
            }
        }
    },
    DATE("date"){
        @Override
        public Object parse(String value){
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                // Any time part is dropped here, so a value with hours and minutes still yields a
                // plain date; an input no formatter accepts throws IllegalArgumentException, which
                // is not caught.
                value = normalizeDate(value, DateTimeFormat.forPattern("yyyy-MM-dd"));
                return new LocalDate(value);
            }
        }
    },
    DATETIME("dateTime") {
        @Override
        public Object parse(String value) {
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                // Unlike DATE, a failure in either step falls back to returning the original
                // string instead of throwing.
                try {
                    value = normalizeDate(value, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                    return LocalDateTime.parse(value, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                } catch (Exception ex){
                    return value;
                }
            }
        }
    },
    DOUBLE("float"){
        @Override
        public Object parse(String value) {
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                return Double.valueOf(value);
            }
        }
    },
    BOOLEAN("boolean"){
        @Override
        public Object parse(String value) {
            if (StringUtils.isBlank(value)) {
                return null;
            } else {
                // Boolean.valueOf gives true only for "true" in any letter case, so every other
                // non-blank text becomes false.
                return Boolean.valueOf(value);
            }
        }
    };

    /**
     * Each pattern must match the whole input, so an input with hour and minute only fails the
     * first two patterns, is read by the third, and gets its seconds set to zero.
     */
    private static final List<DateTimeFormatter> INPUT_FORMATTERS =
            Arrays.asList(
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS"),
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"),
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"),
                    DateTimeFormat.forPattern("yyyy-MM-dd HH"), 
                    DateTimeFormat.forPattern("yyyy-MM-dd")
                    );

    private String value;

    IndexType(String value){
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
    
    /**
     * Matches the external value, not the constant name, and case-sensitively: "integer" gives
     * LONG, "float" gives DOUBLE, and null or an unknown name throws.
     */
    public static IndexType getType(String name) {
        for (IndexType indexType : IndexType.values()) {
            if (indexType.value.equals(name)) {
                return indexType;
            }
        }
        throw new RuntimeException("No such type value: " + name);
    }

    public abstract Object parse(String value);
    
    /**
     * Returns the first successful parse re-printed in outputFormat, so an input without seconds,
     * printed with HH:mm:ss, ends in :00.
     */
    private static String normalizeDate(String input, DateTimeFormatter outputFormat) {
        for (DateTimeFormatter formatter : INPUT_FORMATTERS) {
            try {
                LocalDateTime dateTime = formatter.parseLocalDateTime(input);
                return dateTime.toString(outputFormat);
            } catch (IllegalArgumentException e) {
                // not this format, try the next one
            }
        }
        throw new IllegalArgumentException("Nieobsługiwany format daty: " + input);
    }
    
}

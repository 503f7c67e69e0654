/*
 * Composite Jackson annotation that writes an Instant as ISO-8601 text with Instant.toString and
 * reads it back with Instant.parse.
 */
package com.valdador.pwfl.util;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.StdConverter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.time.Instant;

import lombok.experimental.UtilityClass;

@UtilityClass
public class JacksonFormats {

    /**
     * RUNTIME retention lets Jackson find the annotation by reflection. JacksonAnnotationsInside
     * makes the serializer and deserializer settings below apply to any member marked
     * InstantAsIso.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @JacksonAnnotationsInside
    @JsonSerialize(converter = InstantAsIso.InstantToIsoConverter.class)
    @JsonDeserialize(converter = InstantAsIso.InstantFromIsoConverter.class)
    public @interface InstantAsIso {
        class InstantToIsoConverter extends StdConverter<Instant, String> {
            @Override
            public String convert(Instant value) {
                return value.toString();
            }
        }

        class InstantFromIsoConverter extends StdConverter<String, Instant> {
            @Override
            public Instant convert(String value) {
                // Malformed text makes Instant.parse throw DateTimeParseException, which fails
                // deserialization of the whole value.
                return Instant.parse(value);
            }
        }
    }
}

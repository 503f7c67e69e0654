/*
 * Abstract base for calendar DTOs that Jackson reads and writes polymorphically through a "type"
 * property naming one of five subtypes. Being sealed, it admits only those listed subclasses. With
 * requireTypeIdForSubtypes set to FALSE, JSON read straight into a concrete subtype may leave
 * "type" out.
 */
package com.valdador.pwfl.web.dto.calendar;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.OptBoolean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@Data
@SuperBuilder
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
              property = "type",
              requireTypeIdForSubtypes = OptBoolean.FALSE)
@JsonSubTypes({
        // These names are the exact "type" strings expected in JSON; each must stay paired with
        // its permitted subclass.
        @JsonSubTypes.Type(value = UserCalendarDto.class, name = "USER"),
        @JsonSubTypes.Type(value = ViewCalendarDto.class, name = "VIEW"),
        @JsonSubTypes.Type(value = ProcessCalendarDto.class, name = "PROCESS"),
        @JsonSubTypes.Type(value = DefaultCalendarDto.class, name = "DEFAULT"),
        @JsonSubTypes.Type(value = ExternalCalendarDto.class, name = "EXTERNAL"),
})
public abstract sealed class CalendarDto permits UserCalendarDto, ViewCalendarDto, ProcessCalendarDto, DefaultCalendarDto, ExternalCalendarDto {

    private Long id;

    private String name;

    private String translatedName;

    private String ownerId;

    private String color;
}

package com.valdador.pwfl.calendar.calendarSet.domain;

import com.valdador.pwfl.calendar.CalendarType;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A calendar of a set, by its id and kind (a user's default calendar may have no id yet).
 */
@Embeddable
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CalendarId {

    @Column(name = "calendar_id")
    private Long id;

    @Enumerated(EnumType.STRING)
    @Column(name = "calendar_type", length = 16)
    private CalendarType calendarType;

    public Long id() {
        return id;
    }

    public CalendarType calendarType() {
        return calendarType;
    }
}

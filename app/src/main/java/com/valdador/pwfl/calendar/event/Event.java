package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.calendar.Calendar;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * What every calendar event has: title, description, whole days or not, start and end in UTC, and
 * how the calendar view displays it.
 */
@MappedSuperclass
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public abstract class Event {

    private String title;

    @Column(length = 4000)
    private String description;

    @Column(name = "allday")
    private boolean allDay;

    @Column(name = "startdatetimeutc")
    private LocalDateTime startDateTimeUTC;

    @Column(name = "enddatetimeutc")
    private LocalDateTime endDateTimeUTC;

    @Transient
    private String eventDisplay;

    public abstract Long getId();

    public abstract Calendar getCalendar();
}

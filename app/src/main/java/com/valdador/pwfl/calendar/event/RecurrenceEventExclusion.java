/*
 * Stores in pm_calendar_event_exclusions one occurrence removed from a recurring event: the
 * event's id, the occurrence's start and end in UTC, and whether it is all-day.
 */
package com.valdador.pwfl.calendar.event;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An occurrence of a recurring event left out of its series (deleted, or changed alone into an
 * event of its own).
 */
@Entity
@Table(name = "pm_calendar_event_exclusions")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RecurrenceEventExclusion {

    /**
     * Shared by the generator name and the database sequence name below.
     */
    private static final String SEQ = "pm_calendar_event_exclusions_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    /**
     * A plain id, not a mapped relation, so nothing here checks that the event exists;
     * RecurrenceEventExclusionService does that before saving.
     */
    @Column(name = "event_id")
    private Long eventId;

    @Column(name = "startdatetimeutc")
    private LocalDateTime startDateTimeUTC;

    @Column(name = "enddatetimeutc")
    private LocalDateTime endDateTimeUTC;

    @Column(name = "allday")
    private boolean allDay;
}

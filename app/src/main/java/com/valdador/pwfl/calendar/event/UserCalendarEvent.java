/*
 * Maps an event of a user calendar to pm_calendar_events, with its calendar and owner loaded
 * together with it. Its participants live in their own entity, and the ids of the resources it
 * reserves live in pm_calendar_event_resources. The participants belong to the event: cascade ALL
 * and orphan removal mean that saving or deleting the event saves or deletes them, and that taking
 * one out of the set deletes its row. The recurrence is kept in one text column through
 * RecurrenceDefinition.Converter.
 */
package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.user.UserCalendarEventParticipant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * An event of a user's calendar (of the owner's default calendar when it has none): its
 * participants with their answers, the calendar resources it reserves, its recurrence. A cancelled
 * event stays for its participants to see; a hidden one is no longer shown to its owner.
 */
@Entity
@Table(name = "pm_calendar_events")
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class UserCalendarEvent extends Event {

    private static final String SEQ = "pm_calendar_events_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "calendar_id")
    private UserCalendar calendar;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "owner_id")
    private User owner;

    @Fetch(FetchMode.SELECT)
    @OneToMany(mappedBy = "event", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @Builder.Default
    private Set<UserCalendarEventParticipant> participants = new HashSet<>();

    @Convert(converter = RecurrenceDefinition.Converter.class)
    @Column(name = "recurrence", length = 1024)
    private RecurrenceDefinition recurrenceDefinition;

    /**
     * Stores plain resource ids, not entities, one row per id keyed by event_id. Because it is a
     * List, nothing here keeps the same id from appearing twice.
     */
    @Fetch(FetchMode.SELECT)
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_calendar_event_resources", joinColumns = @JoinColumn(name = "event_id"))
    @Column(name = "resource_id")
    @Builder.Default
    private List<Long> resourceIds = new ArrayList<>();

    /**
     * Kept as plain text; nothing here checks that it names a real time zone.
     */
    @Column(name = "timezone")
    private String timeZone;

    private boolean cancelled;

    private boolean hidden;
}

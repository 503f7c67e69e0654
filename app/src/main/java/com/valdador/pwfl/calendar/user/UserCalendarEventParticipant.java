/*
 * Hibernate entity linking one UserCalendarEvent to one User, with that user's invitation status
 * and hidden flag. Lombok supplies the accessors, a builder and the constructors.
 */
package com.valdador.pwfl.calendar.user;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.event.EventInvitationStatus;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user invited to an event, with the answer given; a participant who hid the cancelled event no
 * longer sees it.
 */
@Entity
@Table(name = "pm_calendar_event_participants")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserCalendarEventParticipant {

    private static final String SEQ = "pm_calendar_event_participants_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    /**
     * Loaded lazily, so reading the event after the session closes can fail; the link is held by
     * the event_id column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "event_id")
    private UserCalendarEvent event;

    /**
     * Loaded eagerly with each participant, so the user is at hand after the session closes.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * Stored as the enum name, so renaming a constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private EventInvitationStatus status;

    private boolean hidden;

    /**
     * Sets only the id and leaves the other fields null, giving a reference to an existing row by
     * id.
     */
    public UserCalendarEventParticipant(Long id) {
        this.id = id;
    }
}

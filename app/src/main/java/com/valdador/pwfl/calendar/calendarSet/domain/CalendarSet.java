/*
 * Stores a user's named, ordered list of calendar references and an optional share-link string.
 * The service loads it, checks the owner and then changes it only through update, removeCalendar
 * and setShareLinkId. The accessors wrap the raw columns in small value records built on each
 * call. calendars() hands out an unmodifiable copy, so a caller can change the stored list only
 * through these methods.
 */
package com.valdador.pwfl.calendar.calendarSet.domain;

import com.valdador.pwfl.administration.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * A user's named set of calendars (own and shared with the user), shared with users and groups
 * and readable as one iCalendar resource through its share link.
 */
@Entity
@Table(name = "pm_calendar_sets")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CalendarSet {

    private static final String SEQ = "pm_calendar_sets_id_seq";

    /**
     * Null until the session saves the entity, so id() on a new set wraps a null id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    private String name;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "owner_id")
    private User owner;

    /**
     * The references live in their own table and load with the set. OrderColumn keeps their order,
     * so [USER 5, DEFAULT] comes back at positions 0 and 1. Being a List, it can also hold the
     * same reference twice.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_calendar_set_calendars", joinColumns = @JoinColumn(name = "calendarset_id"))
    @OrderColumn(name = "position")
    private List<CalendarId> calendars = new ArrayList<>();

    /**
     * Unique, so a link finds at most one set, as the service's uniqueResultOptional lookup
     * expects.
     */
    @Column(name = "sharelinkid", unique = true)
    private String shareLinkId;

    public CalendarSet(CalendarSetName name, User owner, Calendars calendars) {
        this.name = name.name();
        this.owner = owner;
        // Copies into a mutable ArrayList, because update and removeCalendar change this list in
        // place, and the list inside the given record may not allow that.
        this.calendars = new ArrayList<>(calendars.calendars());
    }

    public CalendarSetId id() {
        return new CalendarSetId(id);
    }

    public CalendarSetName name() {
        return new CalendarSetName(name);
    }

    public User owner() {
        return owner;
    }

    public Calendars calendars() {
        // List.copyOf gives an unmodifiable snapshot, so changes made to the returned Calendars
        // never reach the entity; it also throws on a null element.
        return new Calendars(List.copyOf(calendars));
    }

    public Optional<ShareLinkId> shareLinkId() {
        return Optional.ofNullable(shareLinkId).map(ShareLinkId::new);
    }

    /** Takes the name and calendars of the given set. */
    public void update(CalendarSet changed) {
        // Only the name and calendars are taken; the owner, id and share link stay.
        name = changed.name;
        // Clears and refills the same list instead of assigning a new one, keeping the collection
        // instance that Hibernate tracks for this element collection.
        calendars.clear();
        calendars.addAll(changed.calendars);
    }

    public void removeCalendar(CalendarId calendarId) {
        // Relies on CalendarId's equals over id and kind. It removes only the first equal entry,
        // and leaves the list unchanged when nothing matches.
        calendars.remove(calendarId);
    }

    public void setShareLinkId(ShareLinkId shareLinkId) {
        // A null argument clears the link, which is how the service revokes it.
        this.shareLinkId = shareLinkId == null ? null : shareLinkId.shareLinkId();
    }
}

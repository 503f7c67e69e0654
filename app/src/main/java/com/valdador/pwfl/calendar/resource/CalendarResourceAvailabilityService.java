/*
 * Answers whether a calendar resource is taken in a time span. It gathers, from the current
 * Hibernate session, the uncancelled user events reserving the resource, expanded into occurrences
 * by EventRruleHelper, together with the process reservations of it.
 * isResourceOccupiedDuringInterval turns that list into a yes/no answer that can skip one edited
 * event or occurrence. assertResourceAvailable first reads the resource's inactive flag and
 * overlap option through CalendarResourceService, then tests each occurrence of the event being
 * saved against the list. The public methods run in read-only transactions, which the bound
 * session needs.
 */
package com.valdador.pwfl.calendar.resource;

import com.valdador.pwfl.calendar.Period;
import com.valdador.pwfl.calendar.event.Event;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.ProcessResourceReservationEvent;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceInactiveException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceOccupiedException;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Whether a calendar resource is taken for a time: by an event's occurrence that reserves it (not
 * cancelled) or by a process's reservation. A resource that forbids overlapping is reserved once
 * at a time.
 */
@Service
public class CalendarResourceAvailabilityService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Resolves the resource, and with it the inactive flag and the overlap option, in
     * assertResourceAvailable.
     */
    @Autowired
    private CalendarResourceService calendarResourceService;

    /**
     * Expands recurring user events into occurrences, both for the listing and for the occurrences
     * of the event being checked.
     */
    @Autowired
    private EventRruleHelper eventRruleHelper;

    /**
     * The events and reservations of the resource that overlap the interval, occurrences each.
     */
    @Transactional(readOnly = true)
    public List<Event> getEventsUsingResource(long resourceId, LocalDateTime from, LocalDateTime to) {
        // Overlap is strict on both sides: an event ending exactly at from, or starting exactly at
        // to, is left out, and cancelled events never count.
        List<UserCalendarEvent> events = session().createQuery("select e from UserCalendarEvent e join e.resourceIds r"
                        + " where r = :resourceId and e.cancelled = false and e.endDateTimeUTC > :from and e.startDateTimeUTC < :to",
                        UserCalendarEvent.class)
                .setParameter("resourceId", resourceId).setParameter("from", from).setParameter("to", to).list();
        // Recurring events are expanded by the helper over the same span; the result is copied
        // into a mutable list so reservations can be appended.
        List<Event> result = new ArrayList<>(eventRruleHelper.handleRecurrenceEvents(events, from, to));
        // No cancelled filter applies to process reservations; they are appended as stored, with
        // no expansion and the same strict overlap test.
        result.addAll(session().createQuery("from ProcessResourceReservationEvent e where e.resourceId = :resourceId"
                        + " and e.endDateTimeUTC > :from and e.startDateTimeUTC < :to", ProcessResourceReservationEvent.class)
                .setParameter("resourceId", resourceId).setParameter("from", from).setParameter("to", to).list());
        return result;
    }

    /**
     * Converts the period's offset-aware bounds to UTC local times to match the stored UTC
     * columns, e.g. 10:00+02:00 becomes 08:00. It returns true when any found event or reservation
     * is not the excluded one.
     */
    @Transactional(readOnly = true)
    public boolean isResourceOccupiedDuringInterval(Long resourceId, Period period, CalendarResourceCheckEventExclusion exclusion) {
        LocalDateTime from = period.fromDateTime().atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        LocalDateTime to = period.toDateTime().atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        return getEventsUsingResource(resourceId, from, to).stream().anyMatch(e -> !isExcluded(e, exclusion));
    }

    /**
     * Refuses the event's reservation of the resource when the resource is inactive, or forbids
     * overlapping and another event or reservation takes it then (the event itself aside).
     */
    @Transactional(readOnly = true)
    public void assertResourceAvailable(Long resourceId, Event event, Long excludedEventId) {
        // An unknown or null id throws CalendarResourceNotFoundException before any other check.
        CalendarResource resource = calendarResourceService.getCalendarResource(resourceId);
        if (resource.isInactive()) {
            throw new CalendarResourceInactiveException("Zasob_jest_nieaktywny", resource.getName());
        }
        // With ALLOW overlaps are accepted and nothing more is checked; FORBID, the entity
        // default, goes on to the clash test.
        if (resource.getAllowOverlappingEvents() == CalendarResourceOverlappingEventsOptions.ALLOW) {
            return;
        }
        List<LocalDateTime[]> intervals = new ArrayList<>();
        // A recurring user event is expanded into its occurrences between its own start and end,
        // so each occurrence is tested rather than the whole span.
        if (event instanceof UserCalendarEvent userEvent && userEvent.getRecurrenceDefinition() != null) {
            // Expansion runs on a copy with a null id, so the event passed in is left untouched.
            UserCalendarEvent unsaved = userEvent.toBuilder().id(null).build();
            eventRruleHelper.handleRecurrenceEvents(List.of(unsaved), event.getStartDateTimeUTC(), event.getEndDateTimeUTC())
                    .forEach(o -> intervals.add(new LocalDateTime[]{o.getStartDateTimeUTC(), o.getEndDateTimeUTC()}));
        } else {
            // A single event or a process reservation is tested as one interval.
            intervals.add(new LocalDateTime[]{event.getStartDateTimeUTC(), event.getEndDateTimeUTC()});
        }
        // Candidates are fetched once over the event's whole span. The event itself is dropped
        // only when both id and class match, so a process reservation sharing a user event's id
        // still counts.
        List<Event> others = getEventsUsingResource(resourceId, event.getStartDateTimeUTC(), event.getEndDateTimeUTC()).stream()
                .filter(e -> !(Objects.equals(e.getId(), excludedEventId) && e.getClass() == event.getClass())).toList();
        // Strict overlap again: an occurrence 10:00–11:00 does not clash with another event at
        // 11:00–12:00, but one at 10:30–11:30 does. The first clash throws.
        for (LocalDateTime[] interval : intervals) {
            boolean occupied = others.stream().anyMatch(e -> e.getStartDateTimeUTC().isBefore(interval[1])
                    && e.getEndDateTimeUTC().isAfter(interval[0]));
            if (occupied) {
                throw new CalendarResourceOccupiedException("Zasob_jest_zajety_w_tym_terminie", resource.getName());
            }
        }
    }

    /**
     * Excludes only when the exclusion names an event with a non-null id equal to this one's and
     * of the same class. Then a null exclusion start excludes every occurrence, otherwise only the
     * occurrence starting at that exact UTC time. The exclusion's end and allDay are not
     * consulted.
     */
    private static boolean isExcluded(Event event, CalendarResourceCheckEventExclusion exclusion) {
        if (exclusion == null || exclusion.getEvent() == null || exclusion.getEvent().getId() == null
                || !exclusion.getEvent().getId().equals(event.getId()) || exclusion.getEvent().getClass() != event.getClass()) {
            return false;
        }
        return exclusion.getStartDateTimeUTC() == null || exclusion.getStartDateTimeUTC().equals(event.getStartDateTimeUTC());
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}

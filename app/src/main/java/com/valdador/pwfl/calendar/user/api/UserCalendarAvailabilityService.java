/*
 * Decides whether a time window is free for a user. It loads the non-cancelled events the user
 * owns or has accepted that overlap the window, hands them to EventRruleHelper with the same
 * bounds, and reports free when nothing but the excluded event remains.
 */
package com.valdador.pwfl.calendar.user.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Whether a user is free for a time: no event of the user's, nor one the user accepted, (not
 * cancelled) overlaps it; an all-day interval runs to the end of its last day.
 */
@Service
public class UserCalendarAvailabilityService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private EventRruleHelper eventRruleHelper;

    @Transactional(readOnly = true)
    public boolean isUserAvailableDuringInterval(User user, LocalDateTime from, LocalDateTime to, boolean allDay, Long excludedEventId) {
        // For all-day windows the end moves one day later, e.g. a to of day 5 00:00 gives day 6
        // 00:00, so the last day is covered; both the query and the expansion use this end.
        LocalDateTime end = allDay ? to.plusDays(1) : to;
        List<UserCalendarEvent> events = sessionFactory.getCurrentSession().createQuery("select distinct e from UserCalendarEvent e"
                        + " where e.cancelled = false and e.startDateTimeUTC < :to and e.endDateTimeUTC > :from and (e.owner.userName = :user"
                        + " or exists (select p from UserCalendarEventParticipant p where p.event = e and p.user.userName = :user"
                        + " and p.status = 'ACCEPTED'))", UserCalendarEvent.class)
                .setParameter("user", user.getUserName()).setParameter("from", from).setParameter("to", end).list();
        // Any remaining entry whose id differs from excludedEventId makes the user busy; passing
        // the id of an event being edited keeps it from clashing with itself, while a null
        // excludedEventId lets every entry with an id count.
        return eventRruleHelper.handleRecurrenceEvents(events, from, end).stream()
                .noneMatch(e -> !Objects.equals(e.getId(), excludedEventId));
    }
}

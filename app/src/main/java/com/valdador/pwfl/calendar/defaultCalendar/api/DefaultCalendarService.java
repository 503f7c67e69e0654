/*
 * Fetches the events of a user's default calendar that overlap a time window and expands recurring
 * ones into occurrences. The window's bounds are converted to UTC wall-clock times to match the
 * stored UTC columns. The query takes the user's own events that belong to no calendar and are not
 * hidden, plus events where the user is a participant who has not hidden or declined them. The
 * helper then turns each recurring event into its occurrences within the same bounds.
 */
package com.valdador.pwfl.calendar.defaultCalendar.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A user's default calendar: the user's events of no calendar and the events the user is invited
 * to (not declined), less those the user hid.
 */
@Service
public class DefaultCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private EventRruleHelper eventRruleHelper;

    @Transactional(readOnly = true)
    public List<UserCalendarEvent> getEventsForCalendarByInterval(User user, OffsetDateTime fromDateTime, OffsetDateTime toDateTime) {
        // Shifts to UTC before dropping the offset, so 10:00+02:00 becomes 08:00, comparable with
        // startDateTimeUTC.
        LocalDateTime from = fromDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        LocalDateTime to = toDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        // The comparisons are strict, so an event ending exactly at from or starting exactly at to
        // is not returned. distinct keeps an event from appearing twice.
        List<UserCalendarEvent> events = sessionFactory.getCurrentSession().createQuery("select distinct e from UserCalendarEvent e"
                        + " where e.startDateTimeUTC < :to and e.endDateTimeUTC > :from and ((e.calendar is null"
                        + " and e.owner.userName = :user and e.hidden = false) or exists (select p from UserCalendarEventParticipant p"
                        + " where p.event = e and p.user.userName = :user and p.hidden = false and p.status <> 'DECLINED'))",
                        UserCalendarEvent.class)
                .setParameter("user", user.getUserName()).setParameter("from", from).setParameter("to", to).list();
        // Receives the same UTC bounds as the query and skips occurrences left out of a series.
        return eventRruleHelper.handleRecurrenceEvents(events, from, to);
    }
}

/*
 * Keeps the share rows of process calendars through the current Hibernate session, so every public
 * method runs inside the Spring transaction its annotation opens. Any caller may list a calendar's
 * shares. Adding and deleting a share first load the process calendar and go on only when the
 * given user equals its owner. Adding also refuses a share whose user name and group name pair is
 * already there.
 */
package com.valdador.pwfl.calendar.process.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.exception.ProcessCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.ProcessCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.process.ProcessCalendarShare;
import com.valdador.pwfl.i18n.MessageHelperBean;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The shares of process calendars with users and groups; only a calendar's owner changes them.
 */
@Service
public class ProcessCalendarShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Transactional(readOnly = true)
    public List<ProcessCalendarShare> getProcessCalendarSharesForCalendar(long calendarId) {
        // Ordered by id, so repeated calls list the shares in the same order.
        return session().createQuery("from ProcessCalendarShare s where s.calendarId = :calendarId order by s.id", ProcessCalendarShare.class)
                .setParameter("calendarId", calendarId).list();
    }

    @Transactional
    public long addProcessCalendarShare(ProcessCalendarShare share, User user) {
        // Ownership comes before the duplicate test, so a user who does not own the calendar gets
        // the authorization error even for an existing share.
        ProcessCalendar calendar = ownedCalendar(share.getCalendarId(), user);
        // Both names must match, nulls included: a group-only share for "g" matches another
        // group-only share for "g", not one that also names a user.
        if (getProcessCalendarSharesForCalendar(share.getCalendarId()).stream().anyMatch(s -> Objects.equals(s.getUserName(), share.getUserName())
                && Objects.equals(s.getGroupName(), share.getGroupName()))) {
            throw new ProcessCalendarShareAlreadyExistsException(calendar, messageHelper.getMessage("Udostepnienie_kalendarza_juz_istnieje"));
        }
        // A null id leaves the sequence to assign a fresh one whatever the caller set; save
        // returns it, cast to Long.
        share.setId(null);
        return (Long) session().save(share);
    }

    @Transactional
    public void deleteProcessCalendarShare(long shareId, User user) {
        // An unknown id raises not-found before the ownership check.
        ProcessCalendarShare share = Optional.ofNullable(session().get(ProcessCalendarShare.class, shareId))
                .orElseThrow(() -> new ProcessCalendarShareNotFoundException(messageHelper.getMessage("Udostepnienie_kalendarza_o_podanym_id_nie_istnieje")));
        ownedCalendar(share.getCalendarId(), user);
        session().delete(share);
    }

    private ProcessCalendar ownedCalendar(Long calendarId, User user) {
        // A missing calendar and one owned by someone else raise the same authorization error;
        // ownership is decided by User.equals on the stored owner.
        ProcessCalendar calendar = session().get(ProcessCalendar.class, calendarId);
        if (calendar == null || !user.equals(calendar.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    private Session session() {
        // Returns the session bound to the caller's transaction, so it fails outside one.
        return sessionFactory.getCurrentSession();
    }
}

/*
 * Keeps the share rows of external calendars through the current Hibernate session, so every
 * public method runs inside the Spring transaction its annotation opens. Listing shares is open to
 * any caller. Adding and deleting a share first load the calendar and go on only when the given
 * user equals its owner. Adding also refuses a second share with the same user name and group name
 * pair.
 */
package com.valdador.pwfl.calendar.external.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.exception.ExternalCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.external.ExternalCalendarShare;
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
 * The shares of external calendars with users and groups; only a calendar's owner changes them.
 */
@Service
public class ExternalCalendarShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Transactional(readOnly = true)
    public List<ExternalCalendarShare> getExternalCalendarSharesForCalendar(long calendarId) {
        // Ordered by id, so the list keeps the same order from call to call.
        return session().createQuery("from ExternalCalendarShare s where s.calendarId = :calendarId order by s.id", ExternalCalendarShare.class)
                .setParameter("calendarId", calendarId).list();
    }

    @Transactional
    public long addExternalCalendarShare(ExternalCalendarShare share, User user) {
        // Ownership is checked before the duplicate test, so a user who does not own the calendar
        // gets the authorization error even when the share already exists.
        ExternalCalendar calendar = ownedCalendar(share.getCalendarId(), user);
        // A duplicate must match on both names, nulls included: a share for user "a" with no group
        // matches another share for "a" with no group, but not one for "a" with group "g".
        if (getExternalCalendarSharesForCalendar(share.getCalendarId()).stream().anyMatch(s -> Objects.equals(s.getUserName(), share.getUserName())
                && Objects.equals(s.getGroupName(), share.getGroupName()))) {
            throw new ExternalCalendarShareAlreadyExistsException(calendar, messageHelper.getMessage("Udostepnienie_kalendarza_juz_istnieje"));
        }
        // Clearing the id leaves the sequence to assign it, whatever id the caller put on the
        // share; save then returns that id, cast to Long.
        share.setId(null);
        return (Long) session().save(share);
    }

    @Transactional
    public void deleteExternalCalendarShare(long shareId, User user) {
        // An unknown share id raises not-found before any ownership check is made.
        ExternalCalendarShare share = Optional.ofNullable(session().get(ExternalCalendarShare.class, shareId))
                .orElseThrow(() -> new ExternalCalendarShareNotFoundException(messageHelper.getMessage("Udostepnienie_kalendarza_o_podanym_id_nie_istnieje")));
        ownedCalendar(share.getCalendarId(), user);
        session().delete(share);
    }

    /**
     * An unknown calendar and a calendar owned by someone else raise the same authorization error;
     * ownership is decided by User.equals on the stored owner.
     */
    private ExternalCalendar ownedCalendar(Long calendarId, User user) {
        ExternalCalendar calendar = session().get(ExternalCalendar.class, calendarId);
        if (calendar == null || !user.equals(calendar.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    private Session session() {
        // Returns the session bound to the transaction the calling method opened, so it fails
        // outside one.
        return sessionFactory.getCurrentSession();
    }
}

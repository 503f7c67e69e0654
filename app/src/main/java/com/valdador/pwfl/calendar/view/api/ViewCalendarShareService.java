/*
 * Reads, adds and deletes the shares of view calendars through the current Hibernate session,
 * inside Spring transactions. Adding and deleting first load the calendar and go on only for its
 * owner. Adding also refuses a share whose user name and group name both equal those of a share
 * the calendar already has. Errors carry messages looked up in MessageHelperBean.
 */
package com.valdador.pwfl.calendar.view.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.exception.ViewCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.ViewCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.view.ViewCalendarShare;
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
 * The shares of view calendars with users and groups; only a calendar's owner changes them.
 */
@Service
public class ViewCalendarShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Transactional(readOnly = true)
    public List<ViewCalendarShare> getViewCalendarSharesForCalendar(long calendarId) {
        // Ordering by id gives callers the same order on every call.
        return session().createQuery("from ViewCalendarShare s where s.calendarId = :calendarId order by s.id", ViewCalendarShare.class)
                .setParameter("calendarId", calendarId).list();
    }

    @Transactional
    public long addViewCalendarShare(ViewCalendarShare share, User user) {
        // Ownership is checked first, so a user who is not the owner gets the authorization error
        // even for a share that would be a duplicate.
        ViewCalendar calendar = ownedCalendar(share.getCalendarId(), user);
        // Nulls compare as equal here. A share with user u1 and no group duplicates another with
        // u1 and no group, but it does not duplicate one with user u1 and group g1.
        if (getViewCalendarSharesForCalendar(share.getCalendarId()).stream().anyMatch(s -> Objects.equals(s.getUserName(), share.getUserName())
                && Objects.equals(s.getGroupName(), share.getGroupName()))) {
            throw new ViewCalendarShareAlreadyExistsException(calendar, messageHelper.getMessage("Udostepnienie_kalendarza_juz_istnieje"));
        }
        // Clearing the id makes save insert a new row with an id from the sequence, even when the
        // caller filled one in.
        share.setId(null);
        return (Long) session().save(share);
    }

    @Transactional
    public void deleteViewCalendarShare(long shareId, User user) {
        // An unknown id raises the not-found error before any ownership check is made.
        ViewCalendarShare share = Optional.ofNullable(session().get(ViewCalendarShare.class, shareId))
                .orElseThrow(() -> new ViewCalendarShareNotFoundException(messageHelper.getMessage("Udostepnienie_kalendarza_o_podanym_id_nie_istnieje")));
        // The returned calendar is not needed; the call is made only so that it throws when the
        // user does not own the share's calendar.
        ownedCalendar(share.getCalendarId(), user);
        session().delete(share);
    }

    private ViewCalendar ownedCalendar(Long calendarId, User user) {
        ViewCalendar calendar = session().get(ViewCalendar.class, calendarId);
        // A calendar that does not exist gets the same authorization error as one owned by someone
        // else.
        if (calendar == null || !user.equals(calendar.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}

/*
 * Lists, adds and removes the shares of a calendar set, and every call first passes the owner
 * check in owned. That check reads the set through CalendarSetService.getCalendarSetForUser, which
 * also admits users the set is shared with, so owned adds its own owner comparison to narrow
 * access to the owner. createCalendarSetShare reuses the listing query to refuse a second share to
 * the same target before saving.
 */
package com.valdador.pwfl.calendar.calendarSet.share;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.calendarSet.CalendarSetService;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetId;
import com.valdador.pwfl.calendar.calendarSet.domain.share.CalendarSetShare;
import com.valdador.pwfl.calendar.calendarSet.domain.share.CalendarSetShareId;
import com.valdador.pwfl.calendar.exception.IllegalArgumentCalendarException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UserCalendarShareNotFoundException;
import com.valdador.pwfl.i18n.MessageHelperBean;

import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The shares of calendar sets with users and groups; only a set's owner reads and changes them.
 */
@Service
public class CalendarSetShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private CalendarSetService calendarSetService;

    @Transactional(readOnly = true)
    public List<CalendarSetShare> getSharesForCalendarSet(CalendarSetId calendarSetId, User user) {
        // The result is ignored; the call is made only for its exceptions when the set is missing
        // or the user is not its owner.
        owned(calendarSetId, user);
        // Ordered by id, so shares list in a stable order.
        return session().createQuery("from CalendarSetShare s where s.calendarSetId = :id order by s.id", CalendarSetShare.class)
                .setParameter("id", calendarSetId.id()).list();
    }

    @Transactional
    public CalendarSetShare createCalendarSetShare(CalendarSetShare share, User user) {
        // Goes through getSharesForCalendarSet, so only the owner gets past this point. Targets
        // are compared as records: User("x") equals User("x") but not Group("x").
        if (getSharesForCalendarSet(share.calendarSetId(), user).stream().anyMatch(s -> s.shareTarget().equals(share.shareTarget()))) {
            throw new IllegalArgumentCalendarException(null, messageHelper.getMessage("Udostepnienie_kalendarza_juz_istnieje"));
        }
        session().save(share);
        return share;
    }

    @Transactional
    public void deleteCalendarSetShare(CalendarSetShareId shareId, User user) {
        // A share id with no row gives null from get, which becomes the not-found exception.
        CalendarSetShare share = Optional.ofNullable(session().get(CalendarSetShare.class, shareId.id()))
                .orElseThrow(() -> new UserCalendarShareNotFoundException(messageHelper.getMessage("Udostepnienie_kalendarza_o_podanym_id_nie_istnieje")));
        // The share is loaded first, so an unknown share id reports not-found before any ownership
        // check on its set.
        owned(share.calendarSetId(), user);
        session().delete(share);
    }

    private void owned(CalendarSetId calendarSetId, User user) {
        // Throws already for users who neither own the set nor have it shared with them; a user it
        // is only shared with passes here and is stopped by the comparison below.
        CalendarSet calendarSet = calendarSetService.getCalendarSetForUser(calendarSetId, user);
        if (!user.equals(calendarSet.owner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}

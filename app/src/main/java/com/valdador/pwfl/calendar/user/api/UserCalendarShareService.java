/*
 * Keeps the share records of user calendars and derives access levels from them. Every check reads
 * the stored shares and the user's stored groups through the current Hibernate session. Adding or
 * deleting a share first requires ownership of the calendar, checked by the local ownedCalendar.
 * Other calendar services rely on getPermissionLevel, getGroupNames and the share list.
 */
package com.valdador.pwfl.calendar.user.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UserCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.UserCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.user.CalendarPermissionLevel;
import com.valdador.pwfl.calendar.user.UserCalendarShare;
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
 * The shares of user calendars with users and groups. Only a calendar's owner shares it; a user's
 * level is the highest of its own share and its groups' shares.
 */
@Service
public class UserCalendarShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Transactional(readOnly = true)
    public List<UserCalendarShare> getUserCalendarSharesForCalendar(long calendarId) {
        // Ordered by id, so callers see a stable order.
        return session().createQuery("from UserCalendarShare s where s.calendarId = :calendarId order by s.id", UserCalendarShare.class)
                .setParameter("calendarId", calendarId).list();
    }

    @Transactional
    public long addUserCalendarShare(UserCalendarShare share, User user) {
        // The calendar must exist and belong to the caller before the share itself is checked.
        UserCalendar calendar = ownedCalendar(share.getCalendarId(), user);
        // Only a direct share to the caller's own user name is refused; a group share that
        // includes the owner is allowed.
        if (user.getUserName().equals(share.getUserName())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Uzytkownik_nie_moze_sam_sobie_udostepnic_kalendarza"));
        }
        // A duplicate has the same user name and the same group name, nulls compared as equal,
        // whatever its level; e.g. two shares to group g with no user clash.
        boolean exists = getUserCalendarSharesForCalendar(share.getCalendarId()).stream()
                .anyMatch(s -> Objects.equals(s.getUserName(), share.getUserName())
                        && Objects.equals(s.getGroupName(), share.getGroupName()));
        if (exists) {
            throw new UserCalendarShareAlreadyExistsException(calendar, messageHelper.getMessage("Udostepnienie_kalendarza_juz_istnieje"));
        }
        share.setId(null);
        // Clearing the id makes save insert; save returns the generated id, cast to Long.
        return (Long) session().save(share);
    }

    @Transactional
    public void deleteUserCalendarShare(long shareId, User user) {
        UserCalendarShare share = Optional.ofNullable(session().get(UserCalendarShare.class, shareId))
                .orElseThrow(() -> new UserCalendarShareNotFoundException(messageHelper.getMessage("Udostepnienie_kalendarza_o_podanym_id_nie_istnieje")));
        // The share's calendar must be the caller's, so only the owner removes shares.
        ownedCalendar(share.getCalendarId(), user);
        session().delete(share);
    }

    /**
     * The user's level for the calendar: OWNER for its owner, else the highest share of the user
     * or its groups, null when none.
     */
    @Transactional(readOnly = true)
    public CalendarPermissionLevel getPermissionLevel(UserCalendar calendar, User user) {
        // The owner gets OWNER without any share being read.
        if (user.equals(calendar.getOwner())) {
            return CalendarPermissionLevel.OWNER;
        }
        List<String> groups = getGroupNames(user);
        // Shares naming the user or any of its groups are pooled, and max uses enum declaration
        // order. E.g. a user share and a group share on one calendar yield whichever of their two
        // levels is declared later.
        return getUserCalendarSharesForCalendar(calendar.getId()).stream()
                .filter(s -> user.getUserName().equals(s.getUserName()) || groups.contains(s.getGroupName()))
                .map(UserCalendarShare::getPermissionLevel)
                .max(Enum::compareTo).orElse(null);
    }

    /**
     * The ids of the calendars shared with the user or its groups.
     */
    @Transactional(readOnly = true)
    public List<Long> getSharedCalendarIds(User user) {
        List<String> groups = getGroupNames(user);
        // Distinct, so a calendar shared with both the user and one of its groups appears once. An
        // IN list may not be empty, so with no groups a one-element list is bound instead.
        return session().createQuery("select distinct s.calendarId from UserCalendarShare s where s.userName = :user or s.groupName in (:groups)",
                        Long.class)
                .setParameter("user", user.getUserName())
                .setParameterList("groups", groups.isEmpty() ? List.of("") : groups)
                .list();
    }

    /**
     * The names of the user's groups, read here since the user given may be detached.
     */
    @Transactional(readOnly = true)
    public List<String> getGroupNames(User user) {
        // Group names come from the stored user found by user name, not from the given object.
        return session().createQuery("select g.name from User u join u.groups g where u.userName = :user", String.class)
                .setParameter("user", user.getUserName()).list();
    }

    private UserCalendar ownedCalendar(Long calendarId, User user) {
        UserCalendar calendar = session().get(UserCalendar.class, calendarId);
        // A missing calendar and a foreign one give the same unauthorized error.
        if (calendar == null || !user.equals(calendar.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}

package com.valdador.pwfl.calendar.calendarSet;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.CalendarType;
import com.valdador.pwfl.calendar.DefaultCalendar;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarId;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetId;
import com.valdador.pwfl.calendar.calendarSet.domain.ShareLinkId;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.user.api.UserCalendarShareService;
import com.valdador.pwfl.i18n.MessageHelperBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Calendar sets: a user's named sets of the calendars the user may read. A set is read by its
 * owner and those it is shared with (users and groups), changed by its owner alone; its share link
 * serves the events of all its calendars as one iCalendar resource.
 */
@Service
public class CalendarSetService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private CalendarFacade calendarFacade;

    @Autowired
    private UserCalendarShareService userCalendarShareService;

    /** The sets the user owns and those shared with the user or its groups, by name. */
    @Transactional(readOnly = true)
    public List<CalendarSet> getCalendarSetsForUser(User user) {
        List<String> groups = userCalendarShareService.getGroupNames(user);
        return session().createQuery("from CalendarSet c where c.owner.userName = :user or exists (select s from CalendarSetShare s"
                        + " where s.calendarSetId = c.id and (s.userName = :user or s.groupName in (:groups))) order by lower(c.name), c.id",
                        CalendarSet.class)
                .setParameter("user", user.getUserName()).setParameterList("groups", groups.isEmpty() ? List.of("") : groups).list();
    }

    /** Stores the set of its owner, each of its calendars one the owner may read. */
    @Transactional
    public CalendarSet createCalendarSet(CalendarSet calendarSet) {
        calendarSet.calendars().calendars().forEach(calendarId -> getCalendar(calendarId, calendarSet.owner()));
        session().save(calendarSet);
        return calendarSet;
    }

    @Transactional(readOnly = true)
    public CalendarSet getCalendarSetForUser(CalendarSetId calendarSetId, User user) {
        CalendarSet calendarSet = load(calendarSetId);
        if (!user.equals(calendarSet.owner()) && getCalendarSetsForUser(user).stream().noneMatch(s -> s.id().equals(calendarSetId))) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendarSet;
    }

    @Transactional
    public CalendarSet updateCalendarSet(CalendarSetId calendarSetId, User user, CalendarSet calendarSet) {
        CalendarSet owned = owned(calendarSetId, user);
        calendarSet.calendars().calendars().forEach(calendarId -> getCalendar(calendarId, user));
        owned.update(calendarSet);
        return owned;
    }

    /** Deletes the owner's set with its shares. */
    @Transactional
    public void deleteCalendarSet(CalendarSetId calendarSetId, User user) {
        CalendarSet owned = owned(calendarSetId, user);
        session().createQuery("delete from CalendarSetShare s where s.calendarSetId = :id").setParameter("id", calendarSetId.id()).executeUpdate();
        session().delete(owned);
    }

    @Transactional
    public void deleteCalendarFromSet(CalendarId calendarId, CalendarSetId calendarSetId, User user) {
        owned(calendarSetId, user).removeCalendar(calendarId);
    }

    @Transactional
    public ShareLinkId generateCalendarSetShareLink(CalendarSetId calendarSetId, User user) {
        ShareLinkId shareLinkId = new ShareLinkId(UUID.randomUUID().toString());
        owned(calendarSetId, user).setShareLinkId(shareLinkId);
        return shareLinkId;
    }

    @Transactional
    public void deleteCalendarSetShareLink(CalendarSetId calendarSetId, User user) {
        owned(calendarSetId, user).setShareLinkId(null);
    }

    /**
     * The calendar of a set (given by its kind and id) as the user may read it.
     */
    @Transactional(readOnly = true)
    public Calendar getCalendar(CalendarId calendarId, User user) {
        Calendar calendar = switch (calendarId.calendarType()) {
            case USER -> new UserCalendar(calendarId.id());
            case VIEW -> new ViewCalendar(calendarId.id());
            case PROCESS -> new ProcessCalendar(calendarId.id());
            case EXTERNAL -> new ExternalCalendar(calendarId.id());
            case DEFAULT -> new DefaultCalendar(user);
        };
        return calendarFacade.getCalendarForUser(calendar, user);
    }

    /**
     * The calendars of the set that the user may read (a calendar no longer shared with the user,
     * and the owner's default calendar for another user, are left out).
     */
    @Transactional(readOnly = true)
    public List<Calendar> getCalendars(CalendarSet calendarSet, User user) {
        List<Calendar> readable = calendarFacade.getCalendars(user);
        List<Calendar> calendars = new ArrayList<>();
        for (CalendarId calendarId : calendarSet.calendars().calendars()) {
            if (calendarId.calendarType() != CalendarType.DEFAULT || user.equals(calendarSet.owner())) {
                readable.stream().filter(c -> c.getType() == calendarId.calendarType()
                                && (c.getType() == CalendarType.DEFAULT || c.getId().equals(calendarId.id())))
                        .findFirst().ifPresent(calendars::add);
            }
        }
        return calendars;
    }

    /**
     * The iCalendar data of the set whose share link is given: the events of its calendars that
     * its owner may read.
     */
    @Transactional(readOnly = true)
    public net.fortuna.ical4j.model.Calendar buildIcalCalendar(ShareLinkId shareLinkId) {
        CalendarSet calendarSet = session().createQuery("from CalendarSet c where c.shareLinkId = :link", CalendarSet.class)
                .setParameter("link", shareLinkId.shareLinkId()).uniqueResultOptional()
                .orElseThrow(() -> new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", shareLinkId.shareLinkId())));
        return calendarFacade.buildIcalCalendar(getCalendars(calendarSet, calendarSet.owner()));
    }

    private CalendarSet owned(CalendarSetId calendarSetId, User user) {
        CalendarSet calendarSet = load(calendarSetId);
        if (!user.equals(calendarSet.owner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendarSet;
    }

    private CalendarSet load(CalendarSetId calendarSetId) {
        CalendarSet calendarSet = calendarSetId.id() == null ? null : session().get(CalendarSet.class, calendarSetId.id());
        if (calendarSet == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendarSetId.id()));
        }
        return calendarSet;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}

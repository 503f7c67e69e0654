/*
 * Runs every calendar operation on Hibernate's current session, inside the Spring transaction of
 * the public method that was called. Access follows one rule: a calendar is visible to its owner
 * and to a user or group named in that kind's share table, and shared() builds this test into HQL.
 * Changes, links and deletion go through owned(), which requires the caller to be the owner.
 * Calendars are first looked up by id and kind through load(). Reading events is delegated to each
 * kind's service, and toVEvent turns the events into iCalendar components.
 */
package com.valdador.pwfl.calendar.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.DefaultCalendar;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.Period;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.defaultCalendar.api.DefaultCalendarService;
import com.valdador.pwfl.calendar.event.Event;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.external.api.ExternalCalendarService;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.calendar.resource.CalendarResourceAvailabilityService;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;
import com.valdador.pwfl.calendar.user.api.UserCalendarShareService;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.i18n.MessageHelperBean;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * What all kinds of calendar have in common: the calendars a user has (own and shared), a
 * calendar as its reader may see it, its public iCalendar link (only its owner makes or drops
 * it) and the iCalendar data the link serves, a resource's events.
 */
@Service
public class CalendarFacade {

    /**
     * Entity names of the share tables, each formed as the calendar class name plus "Share".
     * shared() strips the suffix to get the entity for type(c), and deleteCalendar matches it
     * against the class name, so a kind with shares needs its entry here.
     */
    private static final String[] SHARES = {"UserCalendarShare", "ViewCalendarShare", "ProcessCalendarShare", "ExternalCalendarShare"};

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private UserCalendarService userCalendarService;

    @Autowired
    private UserCalendarShareService userCalendarShareService;

    @Autowired
    private DefaultCalendarService defaultCalendarService;

    @Autowired
    private CalendarResourceAvailabilityService calendarResourceAvailabilityService;

    @Autowired
    private ProcessCalendarService processCalendarService;

    @Autowired
    private ExternalCalendarService externalCalendarService;

    @Autowired
    private ViewCalendarService viewCalendarService;

    /**
     * The user's default calendar, then the calendars the user owns and those shared with the user
     * or its groups, by name.
     */
    @Transactional(readOnly = true)
    public List<Calendar> getCalendars(User user) {
        // An empty group list is replaced by one placeholder element, so the in (:groups) list is
        // never empty.
        List<String> groups = userCalendarShareService.getGroupNames(user);
        List<Calendar> calendars = new ArrayList<>();
        // The default calendar comes first: the stored row, or an unsaved one with a null id.
        calendars.add(getCalendarForUser(new DefaultCalendar(user), user));
        // Default calendar rows are left out because the default one is already added first. The
        // rest are ordered by name without regard to case, and by id when names are equal.
        List<Calendar> stored = session().createQuery("from Calendar c where type(c) <> DefaultCalendar and (c.owner.userName = :user"
                        + shared() + ") order by lower(c.name), c.id", Calendar.class)
                .setParameter("user", user.getUserName()).setParameterList("groups", groups.isEmpty() ? List.of("") : groups).list();
        for (Calendar calendar : stored) {
            if (calendar instanceof UserCalendar userCalendar) {
                // accessLevel is transient, so it is set again for the reading user on each call.
                userCalendar.setAccessLevel(userCalendarShareService.getPermissionLevel(userCalendar, user));
            }
            calendars.add(calendar);
        }
        return calendars;
    }

    /**
     * The calendar (given by its kind and id) if the user owns it or it is shared with the user;
     * the user's default calendar as stored, or a new one.
     */
    @Transactional(readOnly = true)
    public Calendar getCalendarForUser(Calendar calendar, User user) {
        if (calendar instanceof DefaultCalendar) {
            // When no row exists, a new unsaved DefaultCalendar is returned.
            // generateCalendarShareLink then inserts it through saveOrUpdate.
            return session().createQuery("from DefaultCalendar c where c.owner.userName = :user", Calendar.class)
                    .setParameter("user", user.getUserName()).uniqueResultOptional().orElse(new DefaultCalendar(user));
        }
        if (calendar instanceof UserCalendar) {
            return userCalendarService.getCalendar(calendar.getId(), user);
        }
        // Fails with CalendarNotFoundException when the id is missing or the stored kind differs
        // from the requested one.
        Calendar stored = load(calendar);
        List<String> groups = userCalendarShareService.getGroupNames(user);
        // The query returns the id only if the user owns the calendar or a share matches the user
        // or one of its groups, so an empty list means access is refused.
        boolean shared = !session().createQuery("select c.id from Calendar c where c.id = :id and (c.owner.userName = :user"
                        + shared() + ")", Long.class)
                .setParameter("id", stored.getId()).setParameter("user", user.getUserName())
                .setParameterList("groups", groups.isEmpty() ? List.of("") : groups).list().isEmpty();
        if (!shared) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return stored;
    }

    @Transactional
    public String generateCalendarShareLink(Calendar calendar, User user) {
        Calendar owned = owned(calendar, user);
        // A new UUID replaces any earlier link, so the old link stops resolving.
        owned.setShareLinkId(UUID.randomUUID().toString());
        session().saveOrUpdate(owned);
        return owned.getShareLinkId();
    }

    @Transactional
    public void deleteCalendarShareLink(Calendar calendar, User user) {
        Calendar owned = owned(calendar, user);
        // An unsaved default calendar has no link to drop. A stored one is a managed entity, so
        // setting the field is written at commit without an explicit save.
        if (owned.getId() != null) {
            owned.setShareLinkId(null);
        }
    }

    /**
     * The iCalendar data of the calendar whose share link is given: its events from a year ago to
     * a year ahead (a user calendar's recurring events with their rules).
     */
    @Transactional(readOnly = true)
    public net.fortuna.ical4j.model.Calendar buildIcalCalendar(Calendar calendar) {
        // The link must resolve to a calendar of the same kind as the argument, or the lookup
        // fails as not found.
        Calendar stored = session().createQuery("from Calendar c where c.shareLinkId = :link", Calendar.class)
                .setParameter("link", calendar.getShareLinkId()).uniqueResultOptional()
                .filter(c -> c.getType() == calendar.getType())
                .orElseThrow(() -> new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendar.getShareLinkId())));
        return buildIcalCalendar(List.of(stored));
    }

    /**
     * The iCalendar data of the calendars (as read): the events each one's owner sees from a year
     * ago to a year ahead.
     */
    @Transactional(readOnly = true)
    public net.fortuna.ical4j.model.Calendar buildIcalCalendar(List<Calendar> calendars) {
        // The event window runs one year either side of the current UTC instant; the user kind's
        // query below has no date bound.
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        net.fortuna.ical4j.model.Calendar ical = new net.fortuna.ical4j.model.Calendar();
        ical.getProperties().add(new ProdId("-//pwfl//calendar//EN"));
        ical.getProperties().add(Version.VERSION_2_0);
        ical.getProperties().add(CalScale.GREGORIAN);
        for (Calendar stored : calendars) {
            List<? extends Event> events = switch (stored.getType()) {
                // Events of a user calendar are read straight from the table, with hidden ones
                // left out.
                case USER -> session().createQuery("from UserCalendarEvent e where e.calendar.id = :id and e.hidden = false",
                        UserCalendarEvent.class).setParameter("id", stored.getId()).list();
                case DEFAULT -> defaultCalendarService.getEventsForCalendarByInterval(stored.getOwner(), now.minusYears(1), now.plusYears(1));
                // Other kinds are read through getEvents, with the owner as the reading user.
                default -> getEvents(stored, stored.getOwner(), new Period(false, now.minusYears(1), now.plusYears(1)));
            };
            for (Event event : events) {
                ical.getComponents().add(toVEvent(stored, event));
            }
        }
        return ical;
    }

    /**
     * The events and process reservations that reserve the resource in the period.
     */
    @Transactional(readOnly = true)
    public List<Event> getEventsForResourceByPeriod(Long resourceId, User user, Period period) {
        // Offsets are turned into UTC local time before the call. Example: 10:00+02:00 becomes
        // 08:00.
        return calendarResourceAvailabilityService.getEventsUsingResource(resourceId,
                period.fromDateTime().atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime(),
                period.toDateTime().atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
    }

    @Transactional(readOnly = true)
    public String getTranslatedCalendarName(Calendar calendar, Locale locale) {
        if (calendar == null) {
            return "";
        }
        // A name on the argument, or an unsaved calendar, needs no query; a null name becomes an
        // empty string.
        if (calendar.getName() != null || calendar.getId() == null) {
            return Objects.toString(calendar.getName(), "");
        }
        Calendar stored = session().get(Calendar.class, calendar.getId());
        return stored == null ? "" : Objects.toString(stored.getName(), "");
    }

    @Transactional
    public <T extends Calendar> T createCalendar(T calendar) {
        // Clearing the id makes save insert a new row even when the caller sent an id.
        calendar.setId(null);
        session().save(calendar);
        return calendar;
    }

    /**
     * The owner's calendar changed to the values given (its owner and share link stay).
     */
    @Transactional
    public <T extends Calendar> T updateCalendar(Long id, T calendar) {
        calendar.setId(id);
        Calendar stored = load(calendar);
        // The owner sent with the values must equal the stored owner, which also rules out moving
        // a calendar to another owner.
        if (!Objects.equals(calendar.getOwner(), stored.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        // Copying the stored link means an update can neither change nor drop the share link.
        calendar.setShareLinkId(stored.getShareLinkId());
        if (calendar instanceof ProcessCalendar processCalendar) {
            // The stored set is refilled and handed to the new object, because replacing the set
            // would break orphanRemoval on the criteria.
            ProcessCalendar storedProcessCalendar = (ProcessCalendar) stored;
            storedProcessCalendar.getCriteria().clear();
            storedProcessCalendar.getCriteria().addAll(processCalendar.getCriteria());
            processCalendar.setCriteria(storedProcessCalendar.getCriteria());
        }
        // Evicting the loaded copy lets update attach the new object with the same id; otherwise
        // Hibernate throws NonUniqueObjectException.
        session().evict(stored);
        session().update(calendar);
        return calendar;
    }

    /**
     * Deletes the owner's calendar with its shares.
     */
    @Transactional
    public void deleteCalendar(Calendar calendar, User user) {
        Calendar owned = owned(calendar, user);
        for (String share : SHARES) {
            // Example: a UserCalendar deletes rows of UserCalendarShare. A DefaultCalendar matches
            // no entry, so no shares are deleted for it.
            if (share.equals(owned.getClass().getSimpleName() + "Share")) {
                // An HQL bulk delete runs no cascades and skips the session cache, so shares are
                // removed explicitly before the calendar.
                session().createQuery("delete from " + share + " s where s.calendarId = :id").setParameter("id", owned.getId()).executeUpdate();
            }
        }
        session().delete(owned);
    }

    /**
     * The events of a calendar of another kind than user and default ones, as its service reads
     * them.
     */
    private List<? extends Event> getEvents(Calendar calendar, User user, Period period) {
        if (calendar instanceof ProcessCalendar) {
            // Events are read in UTC; the argument passed as null is a filter these calls leave
            // unset.
            return processCalendarService.getEventsForCalendarByInterval(calendar.getId(), user, period.fromDateTime(),
                    period.toDateTime(), null, TimeZone.getTimeZone("UTC"));
        }
        if (calendar instanceof ExternalCalendar) {
            return externalCalendarService.getEventsForExternalCalendarByInterval(calendar.getId(), user, period.fromDateTime(),
                    period.toDateTime(), TimeZone.getTimeZone("UTC"));
        }
        if (calendar instanceof ViewCalendar) {
            return viewCalendarService.getEventsForCalendarByInterval(calendar.getId(), user, period.fromDateTime(),
                    period.toDateTime(), null, TimeZone.getTimeZone("UTC"));
        }
        throw new IllegalArgumentException("Calendar type not supported");
    }

    private VEvent toVEvent(Calendar calendar, Event event) {
        try {
            // All-day events get DATE values in basic ISO form. Their end is moved to the day
            // after the last day, because an iCalendar DTEND is exclusive.
            VEvent vEvent = event.isAllDay()
                    ? new VEvent(new Date(event.getStartDateTimeUTC().format(DateTimeFormatter.BASIC_ISO_DATE)),
                            new Date(event.getEndDateTimeUTC().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)), event.getTitle())
                    : new VEvent(utc(event.getStartDateTimeUTC()), utc(event.getEndDateTimeUTC()), event.getTitle());
            // The start is part of the UID, so two occurrences that share an event id still get
            // distinct UIDs.
            vEvent.getProperties().add(new Uid(calendar.getType() + "-" + event.getId() + "-" + event.getStartDateTimeUTC()));
            if (event.getDescription() != null) {
                vEvent.getProperties().add(new Description(event.getDescription()));
            }
            if (event instanceof UserCalendarEvent userEvent) {
                if (userEvent.getRecurrenceDefinition() != null) {
                    // An event may not carry both DTEND and DURATION, so a recurring event swaps
                    // its end for the duration its RRULE repeats.
                    vEvent.getProperties().remove(vEvent.getProperty(net.fortuna.ical4j.model.Property.DTEND));
                    vEvent.getProperties().add(new net.fortuna.ical4j.model.property.Duration(
                            java.time.Duration.ofMinutes(userEvent.getRecurrenceDefinition().durationMinutes())));
                    vEvent.getProperties().add(new RRule(userEvent.getRecurrenceDefinition().recurrencePattern()));
                }
                if (userEvent.isCancelled()) {
                    vEvent.getProperties().add(Status.VEVENT_CANCELLED);
                }
            }
            return vEvent;
        } catch (ParseException e) {
            // ParseException from building the date values is rethrown unchecked.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static DateTime utc(LocalDateTime dateTime) {
        // The local date-time is read as a UTC instant; setUtc makes ical4j write the value with a
        // Z suffix.
        DateTime utc = new DateTime(dateTime.toInstant(ZoneOffset.UTC).toEpochMilli());
        utc.setUtc(true);
        return utc;
    }

    private Calendar owned(Calendar calendar, User user) {
        // Default calendars are found by owner, since they may have no id; the others are found by
        // id and kind.
        Calendar stored = calendar instanceof DefaultCalendar ? getCalendarForUser(calendar, user) : load(calendar);
        if (!user.equals(stored.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return stored;
    }

    private Calendar load(Calendar calendar) {
        Calendar stored = calendar.getId() == null ? null : session().get(Calendar.class, calendar.getId());
        // The kind of the argument must match the stored row, so a calendar of another kind with
        // the same id reads as not found.
        if (stored == null || stored.getType() != calendar.getType()) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendar.getId()));
        }
        return stored;
    }

    private static String shared() {
        StringBuilder query = new StringBuilder();
        // Appends one OR clause per kind. For example, UserCalendarShare yields " or (type(c) =
        // UserCalendar and exists (select s from UserCalendarShare s where ...))". Callers must
        // bind :user and :groups.
        for (String share : SHARES) {
            query.append(" or (type(c) = ").append(share.replace("Share", "")).append(" and exists (select s from ").append(share)
                    .append(" s where s.calendarId = c.id and (s.userName = :user or s.groupName in (:groups))))");
        }
        return query.toString();
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}

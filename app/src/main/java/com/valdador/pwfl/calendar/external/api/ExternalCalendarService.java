/*
 * Manages external calendars whose events come from an iCalendar address, handing storage of the
 * calendar itself and its lookup for a user to CalendarFacade. Parsed data is cached in memory per
 * calendar id, together with the time it was read. syncCalendar and a stale entry refill the
 * cache, while updateCalendar and deleteCalendar drop the entry, so the next read fetches anew.
 * Every read goes through fetch, which first refuses addresses that are not http or https or that
 * resolve to a local host, and then parses the response with ical4j. Events for an interval are
 * the occurrences of each VEVENT inside it, with times in UTC.
 */
package com.valdador.pwfl.calendar.external.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.event.ExternalCalendarEvent;
import com.valdador.pwfl.calendar.exception.ExternalCalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarSyncException;
import com.valdador.pwfl.calendar.exception.IllegalArgumentCalendarException;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.component.VEvent;

import org.enhydra.shark.Shark;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * External calendars: calendars read from an iCalendar address (http or https; not of this machine
 * or its local network unless the engine setting EXTERNAL_CALENDAR_LOCAL_ADDRESSES is true). Their
 * data is read again when synchronized, or when it is older than the calendar's interval; recurring
 * events are read as their occurrences.
 */
@Service
public class ExternalCalendarService {

    /**
     * A parsed iCalendar document and the instant it was read; that instant is compared with the
     * calendar's sync interval to decide whether the data is stale.
     */
    private record Fetched(Instant at, net.fortuna.ical4j.model.Calendar data) {
    }

    /**
     * Cache shared by every caller of this singleton service and kept only in this process's
     * memory; ConcurrentHashMap lets several requests read and replace entries at the same time.
     */
    private final Map<Long, Fetched> fetched = new ConcurrentHashMap<>();

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    @Lazy
    private CalendarFacade calendarFacade;

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        // Returns null for a null id, for an unknown calendar, and for any field type other than
        // NAME.
        ExternalCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ExternalCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }

    /**
     * A new external calendar whose address gives iCalendar data.
     */
    @Transactional
    public Calendar createCalendar(ExternalCalendar calendar) {
        // Fetching first makes a bad or unreadable address fail before anything is created. The
        // parsed data is not cached, so the first event read fetches it again.
        fetch(calendar);
        return calendarFacade.createCalendar(calendar);
    }

    @Transactional(readOnly = true)
    public Calendar getCalendar(Long id, User user) {
        // An ExternalCalendar built from the id alone is what identifies the calendar to
        // CalendarFacade.
        return calendarFacade.getCalendarForUser(new ExternalCalendar(id), user);
    }

    @Transactional
    public Calendar updateCalendar(Long id, ExternalCalendar calendar) {
        // Dropping the cached data first makes the next event read fetch from the address, which
        // may have changed.
        fetched.remove(id);
        return calendarFacade.updateCalendar(id, calendar);
    }

    @Transactional
    public void deleteCalendar(Long id, User user) {
        // The cache entry is removed only after the facade call returns, so a deletion that fails
        // keeps it.
        calendarFacade.deleteCalendar(new ExternalCalendar(id), user);
        fetched.remove(id);
    }

    /**
     * Reads the calendar's data again from its address.
     */
    @Transactional(readOnly = true)
    public void syncCalendar(Long id) {
        ExternalCalendar calendar = sessionFactory.getCurrentSession().get(ExternalCalendar.class, id);
        if (calendar == null) {
            throw new ExternalCalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", id));
        }
        // Replaces the entry even when it is still fresh; a failed fetch throws and leaves the old
        // entry in place.
        fetched.put(id, new Fetched(Instant.now(), fetch(calendar)));
    }

    /**
     * The calendar's events and occurrences that overlap the interval (whole-day events at their
     * own days, whatever the time zone).
     */
    @Transactional(readOnly = true)
    public List<ExternalCalendarEvent> getEventsForExternalCalendarByInterval(Long id, User user, OffsetDateTime from,
                                                                              OffsetDateTime to, TimeZone timeZone) {
        ExternalCalendar calendar = (ExternalCalendar) getCalendar(id, user);
        Fetched data = fetched.get(id);
        // A missing interval counts as zero minutes, so the data is fetched again on every call
        // after the moment it was read. With 15 minutes, data read at 10:00 is reused until 10:15
        // and fetched anew after that.
        int interval = calendar.getSyncIntervalMinutes() == null ? 0 : calendar.getSyncIntervalMinutes();
        if (data == null || data.at().plusSeconds(60L * interval).isBefore(Instant.now())) {
            data = new Fetched(Instant.now(), fetch(calendar));
            fetched.put(id, data);
        }
        // The period is built from epoch milliseconds, so the offsets of from and to matter only
        // through the instants they denote.
        Period period = new Period(new DateTime(from.toInstant().toEpochMilli()), new DateTime(to.toInstant().toEpochMilli()));
        List<ExternalCalendarEvent> events = new ArrayList<>();
        // Only VEVENT components become events; any other component, such as VTODO, is ignored.
        for (VEvent vEvent : data.data().<VEvent>getComponents(Component.VEVENT)) {
            // A start that is a plain date rather than an ical4j DateTime (VALUE=DATE) marks the
            // event as all-day.
            boolean allDay = !(vEvent.getStartDate().getDate() instanceof net.fortuna.ical4j.model.DateTime);
            // Yields the occurrences that overlap the period: one for a single event that falls
            // inside it, several for a recurring one, and none for an event outside it.
            for (Period occurrence : vEvent.calculateRecurrenceSet(period)) {
                events.add(ExternalCalendarEvent.builder()
                        .calendar(calendar)
                        .title(vEvent.getSummary() == null ? null : vEvent.getSummary().getValue())
                        .description(vEvent.getDescription() == null ? null : vEvent.getDescription().getValue())
                        .allDay(allDay)
                        .startDateTimeUTC(utc(occurrence.getStart(), allDay))
                        .endDateTimeUTC(utc(occurrence.getEnd(), allDay))
                        .build());
            }
        }
        return events;
    }

    private net.fortuna.ical4j.model.Calendar fetch(ExternalCalendar calendar) {
        String url = calendar.getUrl();
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || isLocal(url)) {
            throw new IllegalArgumentCalendarException(calendar, messageHelper.getMessage("Niepoprawny_adres_kalendarza"));
        }
        // try-with-resources closes the stream after parsing. Any failure, from a failed
        // connection to malformed iCalendar text, becomes ExternalCalendarSyncException with the
        // cause kept.
        try (InputStream data = URI.create(url).toURL().openStream()) {
            return new CalendarBuilder().build(data);
        } catch (Exception e) {
            throw new ExternalCalendarSyncException(calendar, messageHelper.getMessage("Nie_udalo_sie_pobrac_kalendarza"), e);
        }
    }

    /**
     * Whether the address's host is of this machine or its local network (loopback, any-local,
     * link-local, site-local or unique-local) while the engine setting EXTERNAL_CALENDAR_LOCAL_ADDRESSES
     * is not true; a host that does not resolve is left to the reading to fail.
     */
    private static boolean isLocal(String url) {
        // Only the text "true", in any letter case, turns the check off; a missing property gives
        // false, so the check stays on.
        if (Boolean.parseBoolean(Shark.getInstance().getProperties().getProperty("EXTERNAL_CALENDAR_LOCAL_ADDRESSES"))) {
            return false;
        }
        try {
            // Every address the host resolves to is checked, so a single local address among
            // public ones is enough to refuse the host.
            for (InetAddress address : InetAddress.getAllByName(URI.create(url).toURL().getHost())) {
                if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress()
                        || (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // The catch also covers a malformed address; fetch then fails again when it opens that
            // address and throws ExternalCalendarSyncException.
            return false;
        }
    }

    /**
     * Converts an ical4j date to a UTC wall time. For all-day events it keeps only the UTC day at
     * midnight, so an instant at 05:00 UTC becomes 00:00 of that same UTC day.
     */
    private static LocalDateTime utc(java.util.Date date, boolean allDay) {
        LocalDateTime utc = LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
        return allDay ? utc.toLocalDate().atStartOfDay() : utc;
    }
}

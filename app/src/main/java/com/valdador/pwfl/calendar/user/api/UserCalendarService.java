/*
 * Reads and changes user calendars and their events inside Spring transactions, through the
 * Hibernate session bound to the current transaction. Most public methods first pass the target
 * through ownedCalendar, editableCalendar or editableEvent, which runs the read check
 * getUserCalendarEvent first. They then change the managed entity in place, so edits are written
 * at commit without an explicit update. Levels come from UserCalendarShareService. createEvent and
 * updateEvent end in save, which checks dates and resource availability and links participants.
 * EventRruleHelper turns stored recurring events into what is returned on read.
 */
package com.valdador.pwfl.calendar.user.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.event.EventInvitationStatus;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.RecurrenceDefinition;
import com.valdador.pwfl.calendar.event.RecurrenceEventExclusion;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.event.UserCalendarEventInvitation;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.EventNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UnauthorizedEventOperationException;
import com.valdador.pwfl.calendar.exception.UserCalendarEventParticipantNotFoundException;
import com.valdador.pwfl.calendar.processReservation.exception.StartDateAfterEndDateException;
import com.valdador.pwfl.calendar.resource.CalendarResourceAvailabilityService;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.resource.tree.CalendarResourceTreeNode;
import com.valdador.pwfl.calendar.support.CalendarDateConverter;
import com.valdador.pwfl.calendar.user.CalendarPermissionLevel;
import com.valdador.pwfl.calendar.user.DeleteUserEventResult;
import com.valdador.pwfl.calendar.user.UserCalendarEventParticipant;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * User calendars and their events. A calendar is read by its owner and those it is shared with,
 * its events changed by its owner and those with the EDIT level; an event without a calendar is
 * its owner's (the default calendar). Events with participants are cancelled rather than deleted,
 * so that the participants see it; a recurring event is stored once, with its rule, and read as
 * its occurrences.
 */
@Service
public class UserCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private UserCalendarShareService userCalendarShareService;

    @Autowired
    private EventRruleHelper eventRruleHelper;

    @Autowired
    private CalendarDateConverter calendarDateConverter;

    @Autowired
    private CalendarResourceService calendarResourceService;

    @Autowired
    private CalendarResourceAvailabilityService calendarResourceAvailabilityService;

    @Transactional
    public Calendar createCalendar(Calendar calendar) {
        // Clearing the id makes save insert a new row, so an id sent by the caller is ignored.
        calendar.setId(null);
        session().save(calendar);
        return calendar;
    }

    @Transactional
    public Calendar updateCalendar(Long id, UserCalendar calendar) {
        // Ownership is checked against the owner set on the incoming object; the stored calendar
        // is managed, so the edits below are written at commit.
        UserCalendar stored = ownedCalendar(id, calendar.getOwner());
        stored.setName(calendar.getName());
        stored.setColor(calendar.getColor());
        // The managed collection is cleared and refilled in place rather than replaced, so
        // Hibernate tracks the change; a null incoming list leaves it empty.
        stored.getResourceGroupsIds().clear();
        Optional.ofNullable(calendar.getResourceGroupsIds()).ifPresent(stored.getResourceGroupsIds()::addAll);
        // Only the owner gets past ownedCalendar, so the returned level is OWNER.
        stored.setAccessLevel(CalendarPermissionLevel.OWNER);
        return stored;
    }

    /**
     * The calendar as the user may read it, with the user's access level.
     */
    @Transactional(readOnly = true)
    public Calendar getCalendar(Long id, User user) {
        UserCalendar calendar = session().get(UserCalendar.class, id);
        if (calendar == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", id));
        }
        // A null level means the user is neither the owner nor named by any share of its own or of
        // its groups, so reading is refused.
        CalendarPermissionLevel level = userCalendarShareService.getPermissionLevel(calendar, user);
        if (level == null) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        calendar.setAccessLevel(level);
        return calendar;
    }

    /**
     * Deletes the owner's calendar with its shares; its events move to the new calendar when one
     * is given, else they are deleted.
     */
    @Transactional
    public void deleteCalendar(Long id, User user, Long newCalendarId) {
        // Both calendars are owner-checked before anything changes, so a missing or foreign target
        // aborts the whole delete.
        UserCalendar calendar = ownedCalendar(id, user);
        UserCalendar newCalendar = newCalendarId == null ? null : ownedCalendar(newCalendarId, user);
        // Events are matched by calendar only, so those of every owner in the calendar are moved
        // or deleted.
        for (UserCalendarEvent event : eventsOfCalendar(id)) {
            if (newCalendar != null) {
                event.setCalendar(newCalendar);
            } else {
                session().delete(event);
            }
        }
        // Shares are removed before the calendar so none is left naming a deleted calendar id.
        userCalendarShareService.getUserCalendarSharesForCalendar(id).forEach(session()::delete);
        session().delete(calendar);
    }

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        // A null or unknown id, or any field type other than NAME, yields null.
        UserCalendar calendar = calendarId == null ? null : session().get(UserCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }

    /**
     * The calendar's events and occurrences that overlap the interval, less those its owner hid.
     */
    @Transactional(readOnly = true)
    public List<UserCalendarEvent> getEventsForCalendarByInterval(Long calendarId, User user, OffsetDateTime from, OffsetDateTime to) {
        // Called only for its access check, which throws when the user may not read the calendar;
        // the result is not used.
        getCalendar(calendarId, user);
        // Overlap is strict on both ends: an event ending exactly at from, or starting exactly at
        // to, is left out. Hidden is a flag of the event set by its owner, so a hidden event is
        // left out for every reader.
        List<UserCalendarEvent> events = session().createQuery("from UserCalendarEvent e where e.calendar.id = :calendarId"
                        + " and e.hidden = false and e.startDateTimeUTC < :to and e.endDateTimeUTC > :from", UserCalendarEvent.class)
                .setParameter("calendarId", calendarId).setParameter("from", utc(from)).setParameter("to", utc(to)).list();
        // The stored events and the same UTC bounds go to EventRruleHelper, whose list is
        // returned, so a recurring event is read as its occurrences.
        return eventRruleHelper.handleRecurrenceEvents(events, utc(from), utc(to));
    }

    /**
     * The event as the user may read it: its owner's, a participant's, or of a calendar the user
     * may read.
     */
    @Transactional(readOnly = true)
    public UserCalendarEvent getUserCalendarEvent(Long eventId, User user) {
        UserCalendarEvent event = session().get(UserCalendarEvent.class, eventId);
        if (event == null) {
            throw new EventNotFoundException(messageHelper.getMessage("Wydarzenie_o_podanym_id_nie_istnieje", eventId));
        }
        // Participants are matched by User.equals whatever their invitation status, so a user who
        // declined may still read the event.
        boolean participant = event.getParticipants().stream().anyMatch(p -> user.equals(p.getUser()));
        if (!user.equals(event.getOwner()) && !participant) {
            // An event of the default calendar, with no calendar, is readable only by its owner
            // and participants.
            if (event.getCalendar() == null) {
                throw new UnauthorizedEventOperationException(messageHelper.getMessage("Brak_uprawnien_do_wydarzenia"));
            }
            // Falls back to the calendar's read check, which throws when the user has no level
            // there.
            getCalendar(event.getCalendar().getId(), user);
        }
        return event;
    }

    /**
     * A new event of the calendar (of the user's default calendar without one), owned by the user;
     * its end not before its start, its resources free where they forbid overlapping.
     */
    @Transactional
    public UserCalendarEvent createEvent(Long calendarId, User user, UserCalendarEvent event) {
        // A null id makes save insert. A null calendarId leaves the event in the owner's default
        // calendar; any other id needs OWNER or EDIT on that calendar.
        event.setId(null);
        event.setCalendar(calendarId == null ? null : editableCalendar(calendarId, user));
        // An owner already set on the incoming event is kept; only a missing one becomes the
        // caller.
        if (event.getOwner() == null) {
            event.setOwner(user);
        }
        // Both collections are copied into mutable ones, so save and later updates can change them
        // even when the input was null or immutable.
        event.setResourceIds(new ArrayList<>(Optional.ofNullable(event.getResourceIds()).orElse(List.of())));
        event.setParticipants(new HashSet<>(Optional.ofNullable(event.getParticipants()).orElse(Set.of())));
        return save(event, null);
    }

    @Transactional
    public UserCalendarEvent updateEvent(Long eventId, User user, UserCalendarEvent event) {
        // Edit rights on the stored event are checked before any field is copied.
        UserCalendarEvent stored = editableEvent(eventId, user);
        // The calendar changes only when the incoming one carries an id; otherwise the event stays
        // where it is, and this path cannot move it back to the default calendar.
        if (event.getCalendar() != null && event.getCalendar().getId() != null) {
            stored.setCalendar(editableCalendar(event.getCalendar().getId(), user));
        }
        stored.setTitle(event.getTitle());
        stored.setDescription(event.getDescription());
        stored.setAllDay(event.isAllDay());
        stored.setStartDateTimeUTC(event.getStartDateTimeUTC());
        stored.setEndDateTimeUTC(event.getEndDateTimeUTC());
        stored.setRecurrenceDefinition(event.getRecurrenceDefinition());
        stored.setTimeZone(event.getTimeZone());
        stored.getResourceIds().clear();
        Optional.ofNullable(event.getResourceIds()).ifPresent(stored.getResourceIds()::addAll);
        // Participants are matched by user: an existing record is reused, so its status and hidden
        // flag survive, a new user's record is taken as sent, and users missing from the request
        // are dropped.
        List<UserCalendarEventParticipant> participants = new ArrayList<>();
        for (UserCalendarEventParticipant participant : Optional.ofNullable(event.getParticipants()).orElse(new HashSet<>())) {
            participants.add(stored.getParticipants().stream().filter(p -> p.getUser().equals(participant.getUser()))
                    .findFirst().orElse(participant));
        }
        // The managed set is cleared and refilled in place rather than replaced.
        stored.getParticipants().clear();
        stored.getParticipants().addAll(participants);
        // Passing eventId lets the resource check ignore this event's own reservation.
        return save(stored, eventId);
    }

    /**
     * One occurrence changed alone: it leaves the series and becomes an event of its own.
     */
    @Transactional
    public UserCalendarEvent updateSingleRecurrenceEvent(Long calendarId, User user, UserCalendarEvent event,
                                                         RecurrenceEventExclusion exclusion) {
        // The series is edit-checked through the exclusion's event id before the exclusion is
        // saved.
        UserCalendarEvent series = editableEvent(exclusion.getEventId(), user);
        session().save(exclusion);
        event.setRecurrenceDefinition(null);
        // Clearing the rule makes the new event a single one; without a calendarId it goes to the
        // series' calendar, or the default calendar when the series has none.
        return createEvent(calendarId != null ? calendarId : calendarIdOf(series), user, event);
    }

    /**
     * The occurrences from the given start on changed: the series ends the day before, and the
     * changed event starts a series of its own.
     */
    @Transactional
    public UserCalendarEvent updateAllFromRecurrenceEvent(Long calendarId, Long eventId, User user,
                                                          LocalDateTime fromStartDateTime, UserCalendarEvent event)
            throws InvalidRecurrenceRuleException {
        UserCalendarEvent series = editableEvent(eventId, user);
        // When the change point is not after the series start, every occurrence is affected, so
        // the whole series is updated in place instead.
        if (!series.getStartDateTimeUTC().isBefore(fromStartDateTime)) {
            return updateEvent(eventId, user, event);
        }
        // The series is cut to end the day before, e.g. a change from day 10 09:00 gives an until
        // of day 9, so kept occurrences fall on day 9 at the latest.
        changeRecurrenceEventToUntilDate(eventId, user, fromStartDateTime.minusDays(1));
        return createEvent(calendarId != null ? calendarId : calendarIdOf(series), user, event);
    }

    /**
     * The series ends with its last occurrence on or before the given day.
     */
    @Transactional
    public void changeRecurrenceEventToUntilDate(Long eventId, User user, LocalDateTime until) throws InvalidRecurrenceRuleException {
        UserCalendarEvent event = editableEvent(eventId, user);
        RecurrenceDefinition definition = event.getRecurrenceDefinition();
        // The rule is rebuilt from the stored pattern so that only its UNTIL changes, and the
        // duration carries over.
        RecurrenceRule ending = new RecurrenceRule(definition.recurrencePattern());
        // UNTIL is the last second of the given day in UTC: an until of day 9 14:30 becomes day 10
        // 00:00 minus one second, day 9 23:59:59.
        ending.setUntil(new DateTime(DateTime.UTC, until.toLocalDate().plusDays(1).atStartOfDay().minusSeconds(1)
                .toInstant(ZoneOffset.UTC).toEpochMilli()));
        RecurrenceDefinition endingDefinition = new RecurrenceDefinition(definition.durationMinutes(), ending.toString());
        event.setRecurrenceDefinition(endingDefinition);
        // The stored end is recomputed by EventRruleHelper from the shortened rule and the series
        // start, keeping the end that interval queries compare in step with the rule.
        event.setEndDateTimeUTC(eventRruleHelper.getLastInstanceDateOfRrule(endingDefinition, event.getStartDateTimeUTC(), true));
    }

    /**
     * Deletes the owner's event, or cancels it when it has participants.
     */
    @Transactional
    public DeleteUserEventResult deleteUserEvent(Long eventId, User user) {
        UserCalendarEvent event = editableEvent(eventId, user);
        // Without participants the event is removed for good. With participants it is only flagged
        // cancelled, so they still see it and its exclusions stay.
        if (event.getParticipants().isEmpty()) {
            // Exclusions hold only the event's id, so a bulk HQL delete removes them explicitly
            // before the event goes.
            session().createQuery("delete from RecurrenceEventExclusion e where e.eventId = :eventId")
                    .setParameter("eventId", eventId).executeUpdate();
            session().delete(event);
            return DeleteUserEventResult.DELETED;
        }
        event.setCancelled(true);
        return DeleteUserEventResult.CANCELLED;
    }

    /**
     * An occurrence deleted alone from a series with participants stays for them as a cancelled
     * event of its own.
     */
    @Transactional
    public void createCancelledEventForDeletedSingleRecurrenceEvent(Long calendarId, Long eventId, User user,
                                                                    String startDateTime, String endDateTime, boolean allDay) {
        UserCalendarEvent series = editableEvent(eventId, user);
        // Without participants nobody needs the cancelled copy, so nothing is stored.
        if (series.getParticipants().isEmpty()) {
            return;
        }
        // The copy takes the series' calendar, owner, text and time zone, but the occurrence's own
        // times, parsed by CalendarDateConverter with the allDay flag.
        UserCalendarEvent cancelled = UserCalendarEvent.builder()
                .calendar(series.getCalendar())
                .owner(series.getOwner())
                .title(series.getTitle())
                .description(series.getDescription())
                .allDay(allDay)
                .startDateTimeUTC(calendarDateConverter.toLocalDateTime(startDateTime, allDay))
                .endDateTimeUTC(calendarDateConverter.toLocalDateTime(endDateTime, allDay))
                .timeZone(series.getTimeZone())
                .cancelled(true)
                .build();
        // Each participant is copied as a new record bound to the copy with the same user and
        // status; the series' own records stay untouched.
        series.getParticipants().forEach(p -> cancelled.getParticipants().add(UserCalendarEventParticipant.builder()
                .event(cancelled).user(p.getUser()).status(p.getStatus()).build()));
        // Saved directly rather than through save, so no date order or resource availability check
        // is applied.
        session().save(cancelled);
    }

    @Transactional(readOnly = true)
    public List<UserCalendarEventInvitation> getInvitationsByStatusForUser(User user, EventInvitationStatus status) {
        // The join fetch loads each event together with its participant record. Invitations to
        // cancelled events are left out, and the order follows participant id.
        return session().createQuery("select p from UserCalendarEventParticipant p join fetch p.event e where p.user.userName = :user"
                        + " and p.status = :status and e.cancelled = false order by p.id", UserCalendarEventParticipant.class)
                .setParameter("user", user.getUserName()).setParameter("status", status).list().stream()
                .map(p -> new UserCalendarEventInvitation(p.getId(), p.getUser(), p.getEvent(), p.getStatus()))
                .toList();
    }

    @Transactional
    public UserCalendarEventParticipant acceptUserCalendarEventInvitation(UserCalendarEventParticipant participant, User user) {
        return answer(participant, user, EventInvitationStatus.ACCEPTED);
    }

    @Transactional
    public UserCalendarEventParticipant declineUserCalendarEventInvitation(UserCalendarEventParticipant participant, User user) {
        return answer(participant, user, EventInvitationStatus.DECLINED);
    }

    /**
     * The resources the calendar's events may reserve: those of its resource groups the user may
     * see.
     */
    @Transactional(readOnly = true)
    public List<CalendarResourceTreeNode> getResourceTreeForCalendar(Long calendarId, String userName, List<Long> allowedInactiveResources) {
        // The calendar must exist; which of its groups' resources the user sees is decided by
        // CalendarResourceService.
        UserCalendar calendar = session().get(UserCalendar.class, calendarId);
        if (calendar == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendarId));
        }
        return calendarResourceService.getCalendarResourceTreeForUser(userName, calendar.getResourceGroupsIds(), allowedInactiveResources);
    }

    @Transactional(readOnly = true)
    public long countCalendarEventsOwnedByUser(Long calendarId, User user) {
        // Counts every event of the calendar owned by the user, cancelled and hidden ones
        // included; a count query returns one row, so uniqueResult is not null.
        return session().createQuery("select count(e) from UserCalendarEvent e where e.calendar.id = :calendarId"
                        + " and e.owner.userName = :user", Long.class)
                .setParameter("calendarId", calendarId).setParameter("user", user.getUserName()).uniqueResult();
    }

    /**
     * The event is no longer shown to the user: its owner, or a participant.
     */
    @Transactional
    public void hideUserCalendarEvent(Long eventId, User user) {
        // Read access is required first. An owner hides the whole event, which then drops out of
        // calendar interval reads.
        UserCalendarEvent event = getUserCalendarEvent(eventId, user);
        if (user.equals(event.getOwner())) {
            event.setHidden(true);
        } else {
            // A participant flags only its own record, so other participants and the owner still
            // see the event.
            event.getParticipants().stream().filter(p -> user.equals(p.getUser())).forEach(p -> p.setHidden(true));
        }
    }

    @Transactional(readOnly = true)
    public long countEventsUsedByResourceInPeriod(long resourceId, User user, OffsetDateTime from, OffsetDateTime to) {
        // Uses the same matching as the cancel below, so the count equals what would be cancelled
        // for the same bounds.
        return eventsUsingResource(resourceId, from, to).size();
    }

    /**
     * Cancels the events reserving the resource in the period (all of them without bounds); the
     * user must be an administrator of the resource.
     */
    @Transactional
    public void cancelUserEventsUsingResourceInPeriod(long resourceId, User user, OffsetDateTime from, OffsetDateTime to) {
        // Rights are checked before any event is loaded, so a refused user changes nothing.
        calendarResourceService.assertCanManage(user, resourceId);
        // The flag is written at commit on the managed events; already cancelled events are not
        // matched again.
        eventsUsingResource(resourceId, from, to).forEach(e -> e.setCancelled(true));
    }

    private List<UserCalendarEvent> eventsUsingResource(long resourceId, OffsetDateTime from, OffsetDateTime to) {
        // Matches through the event's collection of resource ids. Overlap is strict, so an event
        // ending exactly at from is not matched. Null bounds widen to year 1 and year 9999, so an
        // open side matches any time.
        return session().createQuery("select e from UserCalendarEvent e join e.resourceIds r where r = :resourceId"
                        + " and e.cancelled = false and e.endDateTimeUTC > :from and e.startDateTimeUTC < :to", UserCalendarEvent.class)
                .setParameter("resourceId", resourceId)
                .setParameter("from", from == null ? LocalDateTime.of(1, 1, 1, 0, 0) : utc(from))
                .setParameter("to", to == null ? LocalDateTime.of(9999, 1, 1, 0, 0) : utc(to)).list();
    }

    private UserCalendarEventParticipant answer(UserCalendarEventParticipant participant, User user, EventInvitationStatus status) {
        // The record is reloaded by id, so only the id is taken from the argument.
        UserCalendarEventParticipant stored = session().get(UserCalendarEventParticipant.class, participant.getId());
        // A missing record and another user's invitation raise the same not-found error; only the
        // invited user can answer.
        if (stored == null || !user.equals(stored.getUser())) {
            throw new UserCalendarEventParticipantNotFoundException(messageHelper.getMessage("Zaproszenie_o_podanym_id_nie_istnieje", participant.getId()));
        }
        // The status is written at commit; answering again simply overwrites it.
        stored.setStatus(status);
        return stored;
    }

    private UserCalendarEvent save(UserCalendarEvent event, Long excludedEventId) {
        // Start and end are both required and may be equal; an end before the start is refused
        // before anything is written.
        if (event.getStartDateTimeUTC() == null || event.getEndDateTimeUTC() == null
                || event.getEndDateTimeUTC().isBefore(event.getStartDateTimeUTC())) {
            throw new StartDateAfterEndDateException("Data_rozpoczecia_nie_moze_byc_pozniejsza_niz_data_zakonczenia");
        }
        // Each reserved resource is checked against the event. excludedEventId, null for new
        // events, keeps an updated event from clashing with its own earlier reservation.
        for (Long resourceId : event.getResourceIds()) {
            calendarResourceAvailabilityService.assertResourceAvailable(resourceId, event, excludedEventId);
        }
        // Every participant is pointed at this event, including records sent without it, and a
        // missing status becomes UNKNOWN.
        for (UserCalendarEventParticipant participant : event.getParticipants()) {
            participant.setEvent(event);
            if (participant.getStatus() == null) {
                participant.setStatus(EventInvitationStatus.UNKNOWN);
            }
        }
        // saveOrUpdate inserts when the id is null and updates otherwise, so creation and edits
        // share this path.
        session().saveOrUpdate(event);
        return event;
    }

    private UserCalendarEvent editableEvent(Long eventId, User user) {
        // Read access is checked first, so an unreadable event fails with the read error before
        // the edit test.
        UserCalendarEvent event = getUserCalendarEvent(eventId, user);
        // Editing needs the event owner, or the EDIT level on the event's calendar; events of the
        // default calendar are editable only by their owner.
        boolean editable = user.equals(event.getOwner()) || (event.getCalendar() != null
                && userCalendarShareService.getPermissionLevel(event.getCalendar(), user) == CalendarPermissionLevel.EDIT);
        if (!editable) {
            throw new UnauthorizedEventOperationException(messageHelper.getMessage("Brak_uprawnien_do_wydarzenia"));
        }
        return event;
    }

    private UserCalendar editableCalendar(Long calendarId, User user) {
        UserCalendar calendar = session().get(UserCalendar.class, calendarId);
        if (calendar == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendarId));
        }
        CalendarPermissionLevel level = userCalendarShareService.getPermissionLevel(calendar, user);
        // Adding or moving events needs OWNER or EDIT; any other level, or none, is refused.
        if (level != CalendarPermissionLevel.OWNER && level != CalendarPermissionLevel.EDIT) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    private UserCalendar ownedCalendar(Long calendarId, User user) {
        UserCalendar calendar = session().get(UserCalendar.class, calendarId);
        if (calendar == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendarId));
        }
        // Objects.equals keeps a null user or owner from throwing; a missing calendar gives
        // not-found, a foreign one unauthorized.
        if (!Objects.equals(user, calendar.getOwner())) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    private List<UserCalendarEvent> eventsOfCalendar(Long calendarId) {
        // Every event of the calendar, cancelled and hidden ones included.
        return session().createQuery("from UserCalendarEvent e where e.calendar.id = :calendarId", UserCalendarEvent.class)
                .setParameter("calendarId", calendarId).list();
    }

    /**
     * An event without a calendar belongs to the default calendar and maps to a null id.
     */
    private static Long calendarIdOf(UserCalendarEvent event) {
        return event.getCalendar() == null ? null : event.getCalendar().getId();
    }

    private static LocalDateTime utc(OffsetDateTime dateTime) {
        // Converts to the same instant in UTC and drops the offset, e.g. 10:00+02:00 becomes
        // 08:00, the form compared with the UTC columns.
        return dateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    private Session session() {
        // Returns the session bound to the running transaction, so callers must run inside a
        // @Transactional method.
        return sessionFactory.getCurrentSession();
    }
}

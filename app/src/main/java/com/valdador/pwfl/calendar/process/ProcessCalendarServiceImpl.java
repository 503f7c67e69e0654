/*
 * Serves process calendars from the workflow engine, and every public operation but the
 * translation lookup starts with getCalendar, which loads the calendar and checks owner or share
 * rows. Listing events scans all engine processes, keeps those of the calendar's definition whose
 * start variable converts and whose criteria all hold, and turns each that falls in the window
 * into an event. Creating and moving events turn the given date texts into Date values through
 * dateVariables and pass them to the process service; creating also checks the calendar's create
 * type and day restriction. Event times are handled throughout as UTC LocalDateTime values.
 */
package com.valdador.pwfl.calendar.process;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.CalendarVariable;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.event.CreateProcessCalendarEvent;
import com.valdador.pwfl.calendar.event.ModifyProcessCalendarEvent;
import com.valdador.pwfl.calendar.event.ProcessCalendarEvent;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.CalendarProcessNotFoundException;
import com.valdador.pwfl.calendar.exception.IllegalArgumentCalendarException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UnauthorizedProcessException;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.calendar.support.CalendarDateConverter;
import com.valdador.pwfl.calendar.support.CalendarHelper;
import com.valdador.pwfl.calendar.support.HolidaysCache;
import com.valdador.pwfl.calendar.user.api.UserCalendarShareService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The process calendars: the processes of a definition shown at the dates of their variables (the
 * end variable, else the start and the calendar's duration), titled by the calendar's templates,
 * filtered by its criteria. A calendar is read by its owner and those it is shared with; a
 * process is started from it, or moved, by setting its date variables.
 */
@Service
public class ProcessCalendarServiceImpl implements ProcessCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private UserCalendarShareService userCalendarShareService;

    @Autowired
    private ProcessService processService;

    @Autowired
    private CalendarHelper calendarHelper;

    @Autowired
    private CalendarDateConverter calendarDateConverter;

    @Autowired
    private HolidaysCache holidaysCache;

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Override
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        // A null id skips the lookup; any field type other than NAME gives null.
        ProcessCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ProcessCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }

    @Override
    @Transactional(readOnly = true)
    public ProcessCalendar getCalendar(Long calendarId, User user) {
        ProcessCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ProcessCalendar.class, calendarId);
        if (calendar == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendarId));
        }
        List<String> groups = userCalendarShareService.getGroupNames(user);
        // The owner needs no query; anyone else is let in when at least one share row names the
        // user or one of the user's groups. With no groups the list holds one empty string, so the
        // IN clause never has an empty list; it then matches only a share whose group name is
        // empty.
        boolean shared = user.equals(calendar.getOwner()) || !sessionFactory.getCurrentSession()
                .createQuery("select s.id from ProcessCalendarShare s where s.calendarId = :id and (s.userName = :user"
                        + " or s.groupName in (:groups))", Long.class)
                .setParameter("id", calendarId).setParameter("user", user.getUserName())
                .setParameterList("groups", groups.isEmpty() ? List.of("") : groups).list().isEmpty();
        if (!shared) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        // Reading the size forces the criteria collection to load while the session is open, so
        // callers can read it after the transaction ends.
        calendar.getCriteria().size();
        return calendar;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ProcessCalendarEvent> getEventsForCalendarByInterval(Long calendarId, User user, OffsetDateTime fromDateTime,
                                                                     OffsetDateTime toDateTime, SearchFormModelDto searchFormModel,
                                                                     TimeZone timeZone) {
        ProcessCalendar calendar = getCalendar(calendarId, user);
        // Window bounds are moved to UTC to compare with event times, which toUtc also gives in
        // UTC: 10:00+02:00 becomes 08:00.
        LocalDateTime from = fromDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        LocalDateTime to = toDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        List<ProcessCalendarEvent> events = new ArrayList<>();
        // Every process in the engine is visited; variables are fetched only for those of the
        // calendar's definition.
        for (WfProcess process : SharkEngineManager.getInstance().getProcesses()) {
            if (!process.getDefinition().getId().equals(calendar.getProcessDefId())) {
                continue;
            }
            Map<String, Object> variables = processService.getProcessContext(process.key());
            LocalDateTime start = toUtc(variables.get(calendar.getVariableIdStartDateTime()), timeZone, calendar.isAllDay());
            // A process with no usable start value is skipped; an empty criteria list lets every
            // process through, because allMatch on nothing is true.
            if (start == null || !calendar.getCriteria().stream().allMatch(c -> meets(c, variables.get(c.getVariableId())))) {
                continue;
            }
            LocalDateTime end = toUtc(calendar.getVariableIdEndDateTime() == null ? null : variables.get(calendar.getVariableIdEndDateTime()),
                    timeZone, calendar.isAllDay());
            if (end == null) {
                // Without an end value, an all-day event ends on its start day, and a timed one
                // lasts durationMinutes, zero when unset: start 09:00 with 30 gives 09:30.
                end = calendar.isAllDay() ? start : start.plusMinutes(Objects.requireNonNullElse(calendar.getDurationMinutes(), 0L));
            }
            if (calendar.isAllDay()) {
                // The all-day end moves one day on, so it is exclusive: a one-day event on day D
                // ends at midnight starting D+1.
                end = end.plusDays(1);
            }
            // The event is dropped when it starts at or after the window's end, or ends at or
            // before its start, except that a zero-length event is kept when it starts inside the
            // window. With a window 08:00 to 10:00, an event 07:00 to 08:00 is dropped, one at
            // 08:00 to 08:00 is kept, and one at 09:00 to 11:00 is kept.
            if (!start.isBefore(to) || (!end.isAfter(from) && !(end.equals(start) && !start.isBefore(from)))) {
                continue;
            }
            events.add(toEvent(calendar, process, variables, start, end));
        }
        return events;
    }

    @Override
    @Transactional
    public CreateProcessResult createProcessCalendarEvent(Long calendarId, User user, CreateProcessCalendarEvent event) {
        ProcessCalendar calendar = getCalendar(calendarId, user);
        // Starting a process is allowed only for calendars of the CALENDAR create type.
        if (calendar.getProcessCreateType() != ProcessCreateType.CALENDAR) {
            throw new IllegalArgumentCalendarException(calendar, messageHelper.getMessage("Nie_mozna_utworzyc_procesu_z_kalendarza"));
        }
        // The start is converted here only for the day check; dateVariables converts the texts
        // again for the process.
        LocalDateTime start = calendarDateConverter.toLocalDateTime(event.startDateTime(), event.allDay());
        ProcessCreateRestriction restriction = calendar.getProcessCreateRestriction();
        // Without a restriction a process may be started on any day.
        if (restriction != null && !allowed(restriction, start.toLocalDate())) {
            throw new IllegalArgumentCalendarException(calendar, messageHelper.getMessage("Nie_mozna_utworzyc_procesu_w_tym_dniu"));
        }
        ProcessBuilderDefinition builder = new ProcessBuilderDefinition(calendar.getProcessDefId(), user.getUserName(), null,
                null, dateVariables(calendar, event.startDateTime(), event.endDateTime(), event.allDay()));
        return processService.createProcessWithResult(builder);
    }

    @Override
    @Transactional
    public void updateProcessCalendarEvent(Long calendarId, User user, ModifyProcessCalendarEvent event) {
        ProcessCalendar calendar = getCalendar(calendarId, user);
        // Only the process's definition is matched with the calendar's; the calendar's criteria
        // are not tested here.
        WfProcess process = SharkEngineManager.getInstance().getProcess(event.processId());
        if (process == null) {
            throw new CalendarProcessNotFoundException(messageHelper.getMessage("Proces_o_podanym_id_nie_istnieje", event.processId()));
        }
        if (!process.getDefinition().getId().equals(calendar.getProcessDefId())) {
            throw new UnauthorizedProcessException(calendar, messageHelper.getMessage("Proces_nie_nalezy_do_kalendarza"));
        }
        processService.setProcessContext(event.processId(),
                dateVariables(calendar, event.startDateTime(), event.endDateTime(), event.allDay()));
    }

    private ProcessCalendarEvent toEvent(ProcessCalendar calendar, WfProcess process, Map<String, Object> variables,
                                         LocalDateTime start, LocalDateTime end) {
        // The first activity, in the order the engine gives, whose state starts with "open";
        // without one, the event shows the process state and no performers.
        WfActivity open = process.getActivities().stream().filter(a -> a.state().startsWith("open")).findFirst().orElse(null);
        List<CalendarVariable> shown = new ArrayList<>();
        // Every variable is shown, with its id in both fields and its value as text, null kept as
        // null.
        variables.forEach((id, value) -> shown.add(new CalendarVariable(id, id, value == null ? null : String.valueOf(value))));
        // The main title falls back to the process name when there is no template, and the month,
        // week and day titles fall back to the main title when filling gives null.
        String title = calendar.getNameTemplate() != null ? calendarHelper.fillTemplate(calendar.getNameTemplate(), variables) : process.name();
        return ProcessCalendarEvent.builder()
                .calendar(calendar)
                .title(title)
                .titleMonth(Objects.requireNonNullElse(calendarHelper.fillTemplate(calendar.getNameTemplateMonth(), variables), title))
                .titleWeek(Objects.requireNonNullElse(calendarHelper.fillTemplate(calendar.getNameTemplateWeek(), variables), title))
                .titleDay(Objects.requireNonNullElse(calendarHelper.fillTemplate(calendar.getNameTemplateDay(), variables), title))
                .description(calendarHelper.fillTemplate(calendar.getDescriptionTemplate(), variables))
                .allDay(calendar.isAllDay())
                .startDateTimeUTC(start)
                .endDateTimeUTC(end)
                .processId(process.key())
                .activityId(open == null ? null : open.key())
                .activityState(open == null ? process.state() : open.state())
                .performersIds(open == null ? List.of() : open.getAssignments().stream().map(a -> a.assignee().resource_key()).toList())
                .variables(shown)
                .build();
    }

    /**
     * The start and end variables of the calendar set to the dates given (the end one only when
     * the calendar names it).
     */
    private Map<String, Object> dateVariables(ProcessCalendar calendar, String startDateTime, String endDateTime, boolean allDay) {
        Map<String, Object> variables = new HashMap<>();
        variables.put(calendar.getVariableIdStartDateTime(), toDate(calendarDateConverter.toLocalDateTime(startDateTime, allDay)));
        // The end variable is written only when the calendar names one and an end text is given;
        // otherwise it is left as it is.
        if (calendar.getVariableIdEndDateTime() != null && endDateTime != null) {
            variables.put(calendar.getVariableIdEndDateTime(), toDate(calendarDateConverter.toLocalDateTime(endDateTime, allDay)));
        }
        return variables;
    }

    private boolean allowed(ProcessCreateRestriction restriction, LocalDate day) {
        // Sundays count as holidays, and a listed holiday on a Saturday follows allowHolidays, not
        // allowSaturdays.
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY || holidaysCache.getHolidaysForYear(day.getYear()).contains(day)) {
            return restriction.allowHolidays();
        }
        return day.getDayOfWeek() == DayOfWeek.SATURDAY ? restriction.allowSaturdays() : restriction.allowWorkdays();
    }

    private static boolean meets(ProcessCalendarCriteria criteria, Object variable) {
        // A Date becomes its UTC date in the yyyy-MM-dd form, a missing value becomes the empty
        // string, and anything else becomes its String.valueOf text.
        String value = variable instanceof Date date ? date.toInstant().atOffset(ZoneOffset.UTC).toLocalDate().toString()
                : variable == null ? "" : String.valueOf(variable);
        String expected = Objects.requireNonNullElse(criteria.getValue(), "");
        int comparison = switch (criteria.getType()) {
            // When either side is empty, the two are compared as text, so an empty side sorts
            // first; otherwise they are compared as numbers, so "10" is greater than "9", which
            // text order would reverse, and "2.0" equals "2".
            case NUMBER -> value.isEmpty() || expected.isEmpty() ? value.compareTo(expected) : new BigDecimal(value).compareTo(new BigDecimal(expected));
            // Only the first ten characters, the yyyy-MM-dd part, are compared, so a value with a
            // time equals the bare date of the same day.
            case DATE -> value.substring(0, Math.min(10, value.length())).compareTo(expected.substring(0, Math.min(10, expected.length())));
            case STRING -> value.compareTo(expected);
        };
        return switch (criteria.getOperator()) {
            case EQUAL -> comparison == 0;
            case NOT_EQUAL -> comparison != 0;
            case GREATER -> comparison > 0;
            case LESS -> comparison < 0;
            // CONTAINS disregards the type and works on the text forms; an empty expected value
            // matches any variable.
            case CONTAINS -> value.contains(expected);
        };
    }

    /**
     * A date variable's value in UTC; for whole days, its day in the user's time zone (a date alone
     * stays that day).
     */
    public static LocalDateTime toUtc(Object value, TimeZone timeZone, boolean allDay) {
        LocalDateTime utc;
        // A Date is read as its UTC time, a text of ten characters as a date at midnight, any
        // other non-blank text as an offset date-time moved to UTC, and any other value, blank
        // text included, gives null.
        if (value instanceof Date date) {
            utc = LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
        } else if (value instanceof String text && !text.isBlank()) {
            if (allDay && text.length() == 10) {
                // A bare date for an all-day calendar is already the user's day, so it is returned
                // without a zone shift.
                return LocalDate.parse(text).atStartOfDay();
            }
            utc = text.length() == 10 ? LocalDate.parse(text).atStartOfDay()
                    : OffsetDateTime.parse(text).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        } else {
            return null;
        }
        // For all-day calendars the UTC time is moved into the user's zone and cut to that day's
        // midnight: 23:30 UTC in a +02:00 zone is 01:30 the next day, so the next day's midnight.
        return allDay ? utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(timeZone.toZoneId()).toLocalDate().atStartOfDay() : utc;
    }

    private static Date toDate(LocalDateTime utc) {
        // Reads the value as a UTC time, the reverse of toUtc for a timed Date.
        return Date.from(utc.toInstant(ZoneOffset.UTC));
    }
}

/*
 * Shows workflow processes as calendar events. After the calendar and view access checks, it walks
 * the engine's processes and keeps those of the view's process definition. For each, it reads the
 * variables, converts the configured start and end to UTC and keeps the process when its span
 * meets the requested window. toEvent then fills the titles and description from the calendar's
 * templates, lists the variables, and flags whether the user is assigned to the first open
 * activity. A view calendar is readable by its owner or through a ViewCalendarShare for the user
 * or one of its groups, with group names read via UserCalendarShareService.
 */
package com.valdador.pwfl.calendar.view;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.CalendarVariable;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.event.ViewCalendarEvent;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UnauthorizedViewException;
import com.valdador.pwfl.calendar.process.ProcessCalendarServiceImpl;
import com.valdador.pwfl.calendar.support.CalendarHelper;
import com.valdador.pwfl.calendar.user.api.UserCalendarShareService;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.summary.SummaryService;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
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
 * The view calendars: the processes of the view's process definition, for a user who may view
 * them, at the dates of their variables (the end variable, else the start and the calendar's
 * duration), titled by the templates' {variable}s.
 */
@Service
public class ViewCalendarServiceImpl implements ViewCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private UserCalendarShareService userCalendarShareService;

    @Autowired
    private ViewService viewService;

    @Autowired
    private SummaryService summaryService;

    @Autowired
    private ProcessService processService;

    @Autowired
    private CalendarHelper calendarHelper;

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Override
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        // A null or unknown id, or any field type other than NAME, gives null.
        ViewCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ViewCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }

    @Override
    @Transactional(readOnly = true)
    public ViewCalendar getCalendar(Long calendarId, User user) {
        // A null id is treated like an unknown one and raises not-found.
        ViewCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ViewCalendar.class, calendarId);
        if (calendar == null) {
            throw new CalendarNotFoundException(messageHelper.getMessage("Kalendarz_o_podanym_id_nie_istnieje", calendarId));
        }
        List<String> groups = userCalendarShareService.getGroupNames(user);
        // Readable by the owner, or when any share row names the user or one of its groups. An
        // empty group list is bound as a one-element list, since IN may not be empty.
        boolean shared = user.equals(calendar.getOwner()) || !sessionFactory.getCurrentSession()
                .createQuery("select s.id from ViewCalendarShare s where s.calendarId = :id and (s.userName = :user"
                        + " or s.groupName in (:groups))", Long.class)
                .setParameter("id", calendarId).setParameter("user", user.getUserName())
                .setParameterList("groups", groups.isEmpty() ? List.of("") : groups).list().isEmpty();
        if (!shared) {
            throw new UnauthorizedCalendarOperationException(messageHelper.getMessage("Brak_uprawnien_do_kalendarza"));
        }
        return calendar;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ViewCalendarEvent> getEventsForCalendarByInterval(Long calendarId, User user, OffsetDateTime fromDateTime,
                                                                  OffsetDateTime toDateTime, SearchFormModelDto searchFormModel,
                                                                  TimeZone timeZone) {
        // Calendar access and view rights are both required; either alone is refused.
        ViewCalendar calendar = getCalendar(calendarId, user);
        Long viewId = calendar.getView().getId();
        if (!viewService.hasRightsToProcessesInView(user.getUserName(), viewId)) {
            throw new UnauthorizedViewException(calendar, messageHelper.getMessage("Brak_uprawnien_do_widoku"));
        }
        // Throws NoSuchElementException when the view yields no process definition.
        String processDefId = summaryService.getProcessDefIdFromView(String.valueOf(viewId)).orElseThrow();
        // The window is compared in UTC, the same form the converted variable dates take.
        LocalDateTime from = fromDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        LocalDateTime to = toDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        List<ViewCalendarEvent> events = new ArrayList<>();
        // The engine's processes are filtered one by one by definition id.
        for (WfProcess process : SharkEngineManager.getInstance().getProcesses()) {
            if (!process.getDefinition().getId().equals(processDefId)) {
                continue;
            }
            Map<String, Object> variables = processService.getProcessContext(process.key());
            // The conversion uses the caller's time zone and the all-day flag; a process whose
            // start converts to null is skipped.
            LocalDateTime start = ProcessCalendarServiceImpl.toUtc(variables.get(calendar.getVariableIdStartDateTime()), timeZone,
                    calendar.isAllDay());
            if (start == null) {
                continue;
            }
            // Without an end variable, or when it converts to null, the end is derived from the
            // start. An all-day event ends on its start day; a timed one ends durationMinutes
            // later, 0 when unset, e.g. a start of 09:00 with 90 minutes gives 10:30.
            LocalDateTime end = calendar.getVariableIdEndDateTime() == null ? null
                    : ProcessCalendarServiceImpl.toUtc(variables.get(calendar.getVariableIdEndDateTime()), timeZone, calendar.isAllDay());
            if (end == null) {
                end = calendar.isAllDay() ? start : start.plusMinutes(Objects.requireNonNullElse(calendar.getDurationMinutes(), 0L));
            }
            // All-day ends move one day later, e.g. an end on day 5 becomes day 6, so the last day
            // counts.
            if (calendar.isAllDay()) {
                end = end.plusDays(1);
            }
            // Kept when it starts before to and ends after from; a zero-length event, end equal to
            // start, is also kept when it starts at or after from. E.g. with from 09:00 and to
            // 11:00, a zero-length event at 09:00 is kept, while one at 08:00 and one at 11:00 are
            // skipped.
            if (!start.isBefore(to) || (!end.isAfter(from) && !(end.equals(start) && !start.isBefore(from)))) {
                continue;
            }
            events.add(toEvent(calendar, process, variables, start, end, user));
        }
        return events;
    }

    private ViewCalendarEvent toEvent(ViewCalendar calendar, WfProcess process, Map<String, Object> variables, LocalDateTime start,
                                      LocalDateTime end, User user) {
        // The first activity whose state starts with open is the one offered for execution; with
        // none the event cannot be executed.
        WfActivity open = process.getActivities().stream().filter(a -> a.state().startsWith("open")).findFirst().orElse(null);
        List<CalendarVariable> shown = new ArrayList<>();
        // Every process variable is listed, its id used as both id and label, with values turned
        // into strings and nulls kept.
        variables.forEach((id, value) -> shown.add(new CalendarVariable(id, id, value == null ? null : String.valueOf(value))));
        // Without a name template the process name is the title; the month, week and day titles
        // fall back to it when filling their own template yields null.
        String title = calendar.getNameTemplate() != null ? calendarHelper.fillTemplate(calendar.getNameTemplate(), variables) : process.name();
        // canBeExecuted needs an open activity with an assignment whose resource key equals the
        // user name.
        return ViewCalendarEvent.builder()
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
                .canBeExecuted(open != null && open.getAssignments().stream()
                        .anyMatch(a -> user.getUserName().equals(a.assignee().resource_key())))
                .variables(shown)
                .build();
    }
}

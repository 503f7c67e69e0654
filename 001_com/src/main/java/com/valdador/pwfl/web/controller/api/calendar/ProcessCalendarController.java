/*
 * Exposes the REST endpoints for process calendars: creating, updating and deleting calendars,
 * reading and changing their events, and managing the share link and the iCalendar file it serves.
 * Each action tied to a user looks that user up through UserService, using the user name from
 * UserContext.current(). The calendar and share-link mutations build an audit record and store it
 * under the request attribute "audit" on success and on failure. On failure they rethrow the
 * original exception. Bean lookups and changes go through CalendarFacade and
 * ProcessCalendarService, and CalendarMapper converts between DTOs and domain objects.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import static com.valdador.pwfl.administration.user.UserContext.current;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_CREATE_PROCESS_CALENDAR;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_PROCESS_CALENDAR;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_PROCESS_CALENDAR_SHARE_LINK;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_GENERATE_PROCESS_CALENDAR_SHARE_LINK;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_UPDATE_PROCESS_CALENDAR;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.event.CreateProcessCalendarEvent;
import com.valdador.pwfl.calendar.event.ModifyProcessCalendarEvent;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.web.dto.calendar.ProcessCalendarDto;
import com.valdador.pwfl.web.dto.calendar.ProcessEventResult;
import com.valdador.pwfl.web.dto.calendar.event.ProcessCalendarEventDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;
import com.valdador.pwfl.web.support.form.cache.MissingSearchCriteriaException;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;
import com.valdador.pwfl.workflow.form.validator.error.ValidationException;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;

import io.swagger.annotations.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import net.fortuna.ical4j.data.CalendarOutputter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping("calendar/process")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__({@Autowired}))
@Slf4j
public class ProcessCalendarController {

    private final CalendarFacade calendarFacade;
    private final UserService userService;
    private final CalendarMapper calendarMapper;
    private final ProcessCalendarService processCalendarService;
    // Holds search forms keyed by searchId; getEventsForProcessCalendar uses a cached form to
    // narrow the events it returns.
    private final SearchFormCache searchFormCache;
    // Resolves the localized message placed in MissingSearchCriteriaException when a searchId has
    // no cached form.
    private final MessageHelperBean messageHelperBean;

    // Maps the DTO to a ProcessCalendar, makes the current user its owner and creates it through
    // the facade. Audit params are gathered from the mapped calendar before creation, so a failure
    // inside createCalendar still records the requested values. They are then passed again with
    // the created calendar's values.
    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public CalendarDto createProcessCalendar(@RequestBody ProcessCalendarDto calendarDto, HttpServletRequest request) {
        val auditBuilder = AuditBuilder.getInstance().type(AUDIT_CREATE_PROCESS_CALENDAR);
        val auditParamsBuilder = new AuditParamsBuilder();

        try {
            val user = userService.getUser(current().getUser().getUserName());
            val processCalendar = calendarMapper.toProcessCalendar(calendarDto);
            processCalendar.setOwner(user);

            auditParamsBuilder.params(paramsFromProcessCalendar(processCalendar));

            val createdCalendar = calendarFacade.createCalendar(processCalendar);

            auditParamsBuilder.params(paramsFromProcessCalendar(createdCalendar));

            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return calendarMapper.toCalendarDto(createdCalendar);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    // The path id goes into the audit params before anything else, so even an early failure
    // records which calendar was targeted.
    @PatchMapping("{id}")
    @ResponseStatus(HttpStatus.OK)
    public CalendarDto updateProcessCalendar(@PathVariable Long id, @RequestBody ProcessCalendarDto calendarDto, HttpServletRequest request) {
        val auditParamsBuilder = new AuditParamsBuilder()
                .param("id", id);
        val auditBuilder = AuditBuilder.getInstance().type(AUDIT_UPDATE_PROCESS_CALENDAR);

        try {
            val user = userService.getUser(current().getUser().getUserName());
            val processCalendar = calendarMapper.toProcessCalendar(calendarDto);
            processCalendar.setOwner(user);

            auditParamsBuilder.params(paramsFromProcessCalendar(processCalendar));

            // The stored calendar is read before updateCalendar runs, so the audit pair below
            // records the state from before the change next to the updated one.
            val oldProcessCalendar = processCalendarService.getCalendar(id, user);

            val updatedCalendar = calendarFacade.updateCalendar(id, processCalendar);

            // Each audited field is recorded as an old/new pair, in the same field order as the
            // single-calendar variant.
            auditParamsBuilder.params(paramsFromProcessCalendar(oldProcessCalendar, updatedCalendar));

            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return calendarMapper.toCalendarDto(updatedCalendar);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    // Deletion needs only the id, so the facade receives a ProcessCalendar built from the id
    // alone, together with the user loaded with "groups". Audit params hold just the id and are
    // fixed before the try block.
    @DeleteMapping("{id}")
    public RestResult deleteProcessCalendar(@PathVariable Long id, HttpServletRequest request) {
        val auditBuilder = AuditBuilder.getInstance().type(AUDIT_DELETE_PROCESS_CALENDAR)
                .params(new AuditParamsBuilder().param("id", id).build());

        try {
            var user = userService.getUser(current().getUser().getUserName(), "groups");
            var processCalendar = new ProcessCalendar(id);
            calendarFacade.deleteCalendar(processCalendar, user);

            request.setAttribute("audit", auditBuilder.buildSuccess());

            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    // Returns the calendar's events between fromDateTime and toDateTime, mapped to DTOs.
    @GetMapping("{calendarId}/events")
    public List<ProcessCalendarEventDto> getEventsForProcessCalendar(
            @PathVariable Long calendarId,
            @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) OffsetDateTime fromDateTime,
            @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) OffsetDateTime toDateTime,
            @RequestParam(required = false) String searchId,
            @RequestParam(value = "timeZone", required = false, defaultValue = "UTC") String timeZoneId) {

        // TimeZone.getTimeZone falls back to GMT for an unrecognized id, so a bad timeZone
        // parameter does not fail the request. Without the parameter the zone is UTC.
        var timeZone = TimeZone.getTimeZone(timeZoneId);
        var user = userService.getUser(current().getUser().getUserName(), "groups");
        var calendar = new ProcessCalendar(calendarId);

        // Without a searchId no search model is passed on. A searchId that is not in the cache,
        // for example an expired one, ends the request with MissingSearchCriteriaException instead
        // of silently returning unfiltered events.
        SearchFormModelDto searchFormModel = searchId == null
                ? null
                : searchFormCache.getSearchFormFromCache(searchId).orElseThrow(() -> new MissingSearchCriteriaException(messageHelperBean.getMessage("Niepoprawne_kryteria_wyszukiwania")));

        // Stream.toList returns an unmodifiable list.
        return processCalendarService.getEventsForCalendarByInterval(calendar.getId(), user, fromDateTime, toDateTime, searchFormModel, timeZone).stream()
                .map(calendarMapper::toProcessCalendarEventDto)
                .toList();
    }

    // Creates a process-backed event in the calendar. A ValidationException from the service
    // reaches handleValidationException and becomes a 400 response.
    @PostMapping("{calendarId}/events")
    public CreateProcessResult createProcessCalendarEvent(@PathVariable Long calendarId, @RequestBody CreateProcessCalendarEvent createProcessCalendarEvent) {
        var user = userService.getUser(current().getUser().getUserName(), "groups");
        return processCalendarService.createProcessCalendarEvent(calendarId, user, createProcessCalendarEvent);
    }

    // Returns a success result whenever the service call does not throw; errors are never reported
    // through this result.
    @PatchMapping("{calendarId}/events")
    public ProcessEventResult updateProcessCalendarEvent(@PathVariable Long calendarId, @RequestBody ModifyProcessCalendarEvent modifyProcessCalendarEvent) {
        var user = userService.getUser(current().getUser().getUserName(), "groups");
        processCalendarService.updateProcessCalendarEvent(calendarId, user, modifyProcessCalendarEvent);
        return new ProcessEventResult(true);
    }

    // Returns the absolute share URL, or null when the calendar has no share link yet; that is why
    // the method is marked @Nullable.
    @Nullable
    @GetMapping("{calendarId}/share/link")
    public String getCalendarShareLink(@PathVariable Long calendarId) {
        var user = userService.getUser(current().getUser().getUserName());
        var calendar = calendarFacade.getCalendarForUser(new ProcessCalendar(calendarId), user);

        return calendar.getShareLinkId() != null
                ? buildShareCalendarUrl(calendar.getShareLinkId())
                : null;
    }

    // Generates a share link and returns it as an absolute URL. The calendar is read through the
    // service first, so the audit record carries its name. That read happens before generation, so
    // a calendar the user cannot read fails before any link is made.
    @GetMapping("{calendarId}/share/link/generate")
    public String generateCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest request) {
        val auditParamsBuilder = new AuditParamsBuilder().param("id", calendarId);
        val auditBuilder = AuditBuilder.getInstance().type(AUDIT_GENERATE_PROCESS_CALENDAR_SHARE_LINK);

        try {
            val user = userService.getUser(current().getUser().getUserName());
            val processCalendar = processCalendarService.getCalendar(calendarId, user);
            auditParamsBuilder.param("name", processCalendar.getName());

            val shareLinkId = calendarFacade.generateCalendarShareLink(new ProcessCalendar(calendarId), user);

            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return buildShareCalendarUrl(shareLinkId);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    // Mirrors generateCalendarShareLink: reads the name for the audit, then removes the link
    // through the facade.
    @DeleteMapping("{calendarId}/share/link")
    public RestResult deleteCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest request) {
        val auditParamsBuilder = new AuditParamsBuilder().param("id", calendarId);
        val auditBuilder = AuditBuilder.getInstance().type(AUDIT_DELETE_PROCESS_CALENDAR_SHARE_LINK);

        try {
            val user = userService.getUser(current().getUser().getUserName());
            val processCalendar = processCalendarService.getCalendar(calendarId, user);
            auditParamsBuilder.param("name", processCalendar.getName());

            calendarFacade.deleteCalendarShareLink(new ProcessCalendar(calendarId), user);

            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    // Serves the calendar behind a share link as an .ics download. No user lookup happens here;
    // the calendar is identified only by the shareLinkId string passed to the ProcessCalendar
    // constructor.
    @GetMapping("share/link/{shareLinkId}")
    public ResponseEntity<byte[]> getCalendarIcalResource(@PathVariable String shareLinkId) {
        val iCalCalendar = calendarFacade.buildIcalCalendar(new ProcessCalendar(shareLinkId));

        // The whole file is rendered into memory first, so a serialization error can still become
        // a clean 500 response before any bytes are written.
        val byteArrayOutputStream = new ByteArrayOutputStream();
        val outputter = new CalendarOutputter();

        try {
            outputter.output(iCalCalendar, byteArrayOutputStream);
        } catch (IOException e) {
            log.error("Error on creating ICS file for resource " + shareLinkId, e);
            // The 500 response has no body; the cause is only logged.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        val icalBytes = byteArrayOutputStream.toByteArray();
        val fileFormat = ".ics";

        val headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType("text/calendar"));
        // The download name is the share link id plus ".ics", so an id of abc gives abc.ics.
        headers.setContentDispositionFormData("attachment", shareLinkId + fileFormat);

        return new ResponseEntity<>(icalBytes, headers, HttpStatus.OK);
    }

    // Builds an absolute URL from the current request's context path, followed by
    // /api/calendar/process/share/link/ and the expanded shareLinkId. Its final segments match the
    // mapping of getCalendarIcalResource.
    private String buildShareCalendarUrl(String shareLinkId) {
        return ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/api/calendar/process/share/link/{shareLinkId}")
                .buildAndExpand(shareLinkId)
                .toUriString();
    }

    // Spring applies this handler only to exceptions thrown by this controller's handler methods.
    // It answers with 400 and a ProcessEventResult that carries the validation errors, a null
    // second argument and a false flag.
    @ExceptionHandler(ValidationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public ProcessEventResult handleValidationException(ValidationException e) {
        log.info(e.getMessage(), e);
        return new ProcessEventResult(false, null, e.getErrors());
    }

    // Flattens one calendar into audit params. Null strings become "", a null duration becomes ""
    // and otherwise its decimal text (30 gives "30"), and a null processCreateType becomes "" and
    // otherwise its enum name. Booleans are recorded as they are. getProcessCreateRestriction()
    // must return a non-null value here, because its flags are read without a check.
    private Map<String, Object> paramsFromProcessCalendar(ProcessCalendar processCalendar) {
        return new AuditParamsBuilder()
                .param("name", StringUtils.defaultString(processCalendar.getName()))
                .param("color", StringUtils.defaultString(processCalendar.getColor()))
                .param("processDefId", StringUtils.defaultString(processCalendar.getProcessDefId()))
                .param("variableIdStartDateTime", StringUtils.defaultString(processCalendar.getVariableIdStartDateTime()))
                .param("variableIdEndDateTime", StringUtils.defaultString(processCalendar.getVariableIdEndDateTime()))
                .param("durationMinutes", Optional.ofNullable(processCalendar.getDurationMinutes()).map(String::valueOf).orElse(""))
                .param("allDay", processCalendar.isAllDay())
                .param("nameTemplate", StringUtils.defaultString(processCalendar.getNameTemplate()))
                .param("nameTemplateMonth", StringUtils.defaultString(processCalendar.getNameTemplateMonth()))
                .param("nameTemplateWeek", StringUtils.defaultString(processCalendar.getNameTemplateWeek()))
                .param("nameTemplateDay", StringUtils.defaultString(processCalendar.getNameTemplateDay()))
                .param("descriptionTemplate", StringUtils.defaultString(processCalendar.getDescriptionTemplate()))
                .param("allowWorkdays", processCalendar.getProcessCreateRestriction().allowWorkdays())
                .param("allowSaturdays", processCalendar.getProcessCreateRestriction().allowSaturdays())
                .param("allowHolidays", processCalendar.getProcessCreateRestriction().allowHolidays())
                .param("processCreateType", Optional.ofNullable(processCalendar.getProcessCreateType()).map(Enum::name).orElse(""))
                .param("criteria", StringUtils.defaultString(getCriteria(processCalendar)))
                .build();
    }

    // Records the same keys as the single-calendar variant, but each key carries the old value and
    // the new value, normalized by the same null rules.
    private Map<String, Object> paramsFromProcessCalendar(ProcessCalendar oldProcessCalendar, ProcessCalendar newProcessCalendar) {
        return new AuditParamsBuilder()
                .param("name", StringUtils.defaultString(oldProcessCalendar.getName()), StringUtils.defaultString(newProcessCalendar.getName()))
                .param("color", StringUtils.defaultString(oldProcessCalendar.getColor()), StringUtils.defaultString(newProcessCalendar.getColor()))
                .param("processDefId", StringUtils.defaultString(oldProcessCalendar.getProcessDefId()), StringUtils.defaultString(newProcessCalendar.getProcessDefId()))
                .param("variableIdStartDateTime", StringUtils.defaultString(oldProcessCalendar.getVariableIdStartDateTime()), StringUtils.defaultString(newProcessCalendar.getVariableIdStartDateTime()))
                .param("variableIdEndDateTime", StringUtils.defaultString(oldProcessCalendar.getVariableIdEndDateTime()), StringUtils.defaultString(newProcessCalendar.getVariableIdEndDateTime()))
                .param("durationMinutes", Optional.ofNullable(oldProcessCalendar.getDurationMinutes()).map(String::valueOf).orElse(""), Optional.ofNullable(newProcessCalendar.getDurationMinutes()).map(String::valueOf).orElse(""))
                .param("allDay", oldProcessCalendar.isAllDay(), newProcessCalendar.isAllDay())
                .param("nameTemplate", StringUtils.defaultString(oldProcessCalendar.getNameTemplate()), StringUtils.defaultString(newProcessCalendar.getNameTemplate()))
                .param("nameTemplateMonth", StringUtils.defaultString(oldProcessCalendar.getNameTemplateMonth()), StringUtils.defaultString(newProcessCalendar.getNameTemplateMonth()))
                .param("nameTemplateWeek", StringUtils.defaultString(oldProcessCalendar.getNameTemplateWeek()), StringUtils.defaultString(newProcessCalendar.getNameTemplateWeek()))
                .param("nameTemplateDay", StringUtils.defaultString(oldProcessCalendar.getNameTemplateDay()), StringUtils.defaultString(newProcessCalendar.getNameTemplateDay()))
                .param("descriptionTemplate", StringUtils.defaultString(oldProcessCalendar.getDescriptionTemplate()), StringUtils.defaultString(newProcessCalendar.getDescriptionTemplate()))
                .param("allowWorkdays", oldProcessCalendar.getProcessCreateRestriction().allowWorkdays(), newProcessCalendar.getProcessCreateRestriction().allowWorkdays())
                .param("allowSaturdays", oldProcessCalendar.getProcessCreateRestriction().allowSaturdays(), newProcessCalendar.getProcessCreateRestriction().allowSaturdays())
                .param("allowHolidays", oldProcessCalendar.getProcessCreateRestriction().allowHolidays(), newProcessCalendar.getProcessCreateRestriction().allowHolidays())
                .param("processCreateType", Optional.ofNullable(oldProcessCalendar.getProcessCreateType()).map(Enum::name).orElse(""), Optional.ofNullable(newProcessCalendar.getProcessCreateType()).map(Enum::name).orElse(""))
                .param("criteria", StringUtils.defaultString(getCriteria(oldProcessCalendar)), StringUtils.defaultString(getCriteria(newProcessCalendar)))
                .build();
    }

    // Renders the criteria as one line per criterion, each holding type name, variableId, operator
    // name and value separated by spaces. For example, type X, variable v1, operator O and value 5
    // give "X v1 O 5". A null criteria list goes through Optional.stream as an empty stream, so
    // the result is "" rather than null. A null value is rendered as "null" by string
    // concatenation.
    private String getCriteria(ProcessCalendar processCalendar) {
        return Optional.ofNullable(processCalendar.getCriteria())
                .stream()
                .flatMap(Collection::stream)
                .map(critter -> critter.getType().name() + " " + critter.getVariableId() + " " + critter.getOperator().name() + " " + critter.getValue())
                .collect(Collectors.joining("\n"));
    }

}

/*
 * Exposes REST endpoints for a user's view calendars: create, update and delete them, list their
 * events in a time range, manage a share link, and serve a shared calendar as an iCalendar file.
 * Each handler first resolves the signed-in user through UserService from the name in UserContext,
 * then hands the work to CalendarFacade or ViewCalendarService, with CalendarMapper converting
 * between DTOs and domain objects. The writing handlers build an audit record as they go and store
 * it on the request under "audit": a success record just before returning, or a failure record
 * with whatever parameters were collected so far before rethrowing. The share link URL built here
 * is the path that the unauthenticated iCalendar download takes as its shareLinkId.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.web.dto.calendar.ViewCalendarDto;
import com.valdador.pwfl.web.dto.calendar.event.ViewCalendarEventDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;
import com.valdador.pwfl.web.support.form.cache.MissingSearchCriteriaException;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;

import io.swagger.annotations.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping("calendar/view")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Api(hidden = true)
@Slf4j
public class ViewCalendarController {

    private final CalendarFacade calendarFacade;
    private final UserService userService;
    private final CalendarMapper calendarMapper;
    private final ViewCalendarService viewCalendarService;
    private final SearchFormCache searchFormCache;
    private final MessageHelperBean messageHelperBean;

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public CalendarDto createViewCalendar(@RequestBody ViewCalendarDto calendarDto, HttpServletRequest request) {

        // Parameters are added in two steps so that a failure inside createCalendar still leaves
        // the requested values in the failure audit. Rethrowing with throw e compiles without a
        // throws clause because only unchecked exceptions can reach the catch.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_VIEW_CALENDAR);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        try {

            User user = userService.getUser(UserContext.current().getUser().getUserName());
            // The owner always comes from the current user, whatever the DTO carries.
            ViewCalendar viewCalendar = calendarMapper.toViewCalendar(calendarDto);
            viewCalendar.setOwner(user);
            auditParamsBuilder.params(paramsFromViewCalendar(viewCalendar));

            ViewCalendar createdCalendar = calendarFacade.createCalendar(viewCalendar);
            // Adds the values of the saved calendar, which may differ from the request, on top of
            // those already recorded.
            auditParamsBuilder.params(paramsFromViewCalendar(createdCalendar));
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return calendarMapper.toCalendarDto(createdCalendar);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    @PatchMapping("{id}")
    @ResponseStatus(HttpStatus.OK)
    public CalendarDto updateViewCalendar(@PathVariable Long id, @RequestBody ViewCalendarDto calendarDto, HttpServletRequest request) {
        // The id is put in before the try so that even a failed user lookup yields a failure audit
        // that names the calendar.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_VIEW_CALENDAR);
        try {

            User user = userService.getUser(UserContext.current().getUser().getUserName());
            ViewCalendar viewCalendar = calendarMapper.toViewCalendar(calendarDto);
            viewCalendar.setOwner(user);
            auditParamsBuilder.params(paramsFromViewCalendar(viewCalendar));
            // The stored calendar is read before the update so that the audit can record old and
            // new values side by side.
            ViewCalendar oldViewCalendar = viewCalendarService.getCalendar(id, user);

            ViewCalendar updatedCalendar = calendarFacade.updateCalendar(id, viewCalendar);

            // Old/new pairs are added after the request values from the earlier step; if
            // updateCalendar throws, only the id and the request values reach the failure audit.
            auditParamsBuilder.params(paramsFromViewCalendar(oldViewCalendar, updatedCalendar));
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return calendarMapper.toCalendarDto(updatedCalendar);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    @DeleteMapping("{id}")
    public RestResult deleteViewCalendar(@PathVariable Long id, HttpServletRequest request) {
        // Parameters are fixed up front to the id alone, so success and failure audits carry the
        // same data.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_VIEW_CALENDAR)
                .params(new AuditParamsBuilder().param("id", id).build());
        try {

            // Unlike create and update, this lookup passes "groups" to getUser, as the events
            // listing does.
            User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
            // Only the id is set on this calendar; nothing else is read from the client.
            ViewCalendar viewCalendar = new ViewCalendar(id);

            calendarFacade.deleteCalendar(viewCalendar, user);

            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @GetMapping("{calendarId}/events")
    public List<ViewCalendarEventDto> getEventsForViewCalendar(@PathVariable Long calendarId,
                                                               @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) OffsetDateTime fromDateTime,
                                                               @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) OffsetDateTime toDateTime,
                                                               @RequestParam(required = false) String searchId,
                                                               @RequestParam(name = "timeZone", required = false, defaultValue = "UTC") String timeZoneId) {

        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID rather than failing, so a
        // misspelt timeZone silently becomes GMT; with no parameter the default "UTC" is used.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
        ViewCalendar calendar = new ViewCalendar(calendarId);
        // With no searchId the events are not filtered by a saved search (null is passed on); a
        // searchId that is not found in the cache fails the request with
        // MissingSearchCriteriaException and a localised message, rather than falling back to no
        // filter.
        SearchFormModelDto searchFormModel = searchId == null ? null : searchFormCache.getSearchFormFromCache(searchId).orElseThrow(() ->
                new MissingSearchCriteriaException(messageHelperBean.getMessage("Niepoprawne_kryteria_wyszukiwania")));
        return viewCalendarService.getEventsForCalendarByInterval(calendar.getId(), user, fromDateTime, toDateTime, searchFormModel, timeZone)
                .stream()
                .map(calendarMapper::toViewCalendarEventDto)
                .toList();
    }

    @Nullable
    @GetMapping("{calendarId}/share/link")
    public String getCalendarShareLink(@PathVariable Long calendarId) {
        // Reads only and so writes no audit record.
        var user = userService.getUser(UserContext.current().getUser().getUserName());
        var calendar = calendarFacade.getCalendarForUser(new ViewCalendar(calendarId), user);
        // Returns null when the calendar has no share link yet; otherwise the full URL, as built
        // by buildShareCalendarUrl.
        return calendar.getShareLinkId() != null ? buildShareCalendarUrl(calendar.getShareLinkId()) : null;
    }

    @GetMapping("{calendarId}/share/link/generate")
    public String generateCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest request) {
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", calendarId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_GENERATE_VIEW_CALENDAR_SHARE_LINK);
        try {
            var user = userService.getUser(UserContext.current().getUser().getUserName());
            // The calendar is loaded only to put its name into the audit; if this lookup throws,
            // the failure audit has just the id and no link is generated.
            var viewCalendar = viewCalendarService.getCalendar(calendarId, user);
            auditParamsBuilder.param("name", viewCalendar.getName());
            // Returns the new link id, which is turned into a full URL; the audit is marked
            // success only after generation returns.
            var shareLinkId = calendarFacade.generateCalendarShareLink(new ViewCalendar(calendarId), user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return buildShareCalendarUrl(shareLinkId);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    @DeleteMapping("{calendarId}/share/link")
    public RestResult deleteCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest request) {
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", calendarId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_VIEW_CALENDAR_SHARE_LINK);
        try {
            var user = userService.getUser(UserContext.current().getUser().getUserName());
            // As in generation, the lookup supplies the name for the audit and runs before the
            // link is removed.
            var viewCalendar = viewCalendarService.getCalendar(calendarId, user);
            auditParamsBuilder.param("name", viewCalendar.getName());
            calendarFacade.deleteCalendarShareLink(new ViewCalendar(calendarId), user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    @GetMapping("share/link/{shareLinkId}")
    public ResponseEntity<byte[]> getCalendarIcalResource(@PathVariable String shareLinkId) {
        // No current user is read here; the calendar is found only by the share link id taken from
        // the URL.
        net.fortuna.ical4j.model.Calendar icalCalendar = calendarFacade.buildIcalCalendar(new ViewCalendar(shareLinkId));

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        CalendarOutputter outputter = new CalendarOutputter();
        try {
            // The whole file is rendered into memory before any header is written, so a rendering
            // IOException can still turn into a 500 response; that response has no body and the
            // error is logged with the link id.
            outputter.output(icalCalendar, byteArrayOutputStream);
        } catch (IOException e) {
            log.error("Error on creating ICS file for resource " + shareLinkId, e);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        byte[] icalBytes = byteArrayOutputStream.toByteArray();
        String fileFormat = ".ics";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType("text/calendar"));
        // Spring writes this as a form-data disposition with name "attachment" and filename link
        // id plus ".ics", e.g. "abc123.ics" for link id "abc123".
        headers.setContentDispositionFormData("attachment", shareLinkId + fileFormat);
        return new ResponseEntity<>(icalBytes, headers, HttpStatus.OK);
    }

    private String buildShareCalendarUrl(String shareLinkId) {
        return ServletUriComponentsBuilder
                .fromCurrentContextPath()
                .path("/api/calendar/view/share/link/{shareLinkId}")
                .buildAndExpand(shareLinkId)
                .toUriString();
    }

    /**
     * Flattens a calendar into audit values: null strings become "", the view id and
     * durationMinutes become their string form or "" when null, and allDay stays a boolean.
     * getView() is dereferenced, so the calendar must have a view set.
     */
    private Map<String, Object> paramsFromViewCalendar(ViewCalendar viewCalendar) {
        return new AuditParamsBuilder()
                .param("name", StringUtils.defaultString(viewCalendar.getName()))
                .param("color", StringUtils.defaultString(viewCalendar.getColor()))
                .param("viewId", Optional.ofNullable(viewCalendar.getView().getId())
                        .map(String::valueOf)
                        .orElse(""))
                .param("variableIdStartDateTime", StringUtils.defaultString(viewCalendar.getVariableIdStartDateTime()))
                .param("variableIdEndDateTime", StringUtils.defaultString(viewCalendar.getVariableIdEndDateTime()))
                .param("durationMinutes", Optional.ofNullable(viewCalendar.getDurationMinutes())
                        .map(String::valueOf)
                        .orElse(""))
                .param("allDay", viewCalendar.isAllDay())
                .param("nameTemplate", StringUtils.defaultString(viewCalendar.getNameTemplate()))
                .param("nameTemplateMonth", StringUtils.defaultString(viewCalendar.getNameTemplateMonth()))
                .param("nameTemplateWeek", StringUtils.defaultString(viewCalendar.getNameTemplateWeek()))
                .param("nameTemplateDay", StringUtils.defaultString(viewCalendar.getNameTemplateDay()))
                .param("descriptionTemplate", StringUtils.defaultString(viewCalendar.getDescriptionTemplate()))
                .build();
    }

    /**
     * Same fields and the same null-to-"" handling as the single-calendar form, but each key gets
     * an old and a new value; e.g. a null color before and "red" after gives color ("", "red").
     * Both calendars must have a view set.
     */
    private Map<String, Object> paramsFromViewCalendar(ViewCalendar oldViewCalendar, ViewCalendar newViewCalendar) {
        return new AuditParamsBuilder()
                .param("name", StringUtils.defaultString(oldViewCalendar.getName()), StringUtils.defaultString(newViewCalendar.getName()))
                .param("color", StringUtils.defaultString(oldViewCalendar.getColor()), StringUtils.defaultString(newViewCalendar.getColor()))
                .param("viewId", Optional.ofNullable(oldViewCalendar.getView().getId()).map(String::valueOf).orElse(""), Optional.ofNullable(newViewCalendar.getView().getId()).map(String::valueOf).orElse(""))
                .param("variableIdStartDateTime", StringUtils.defaultString(oldViewCalendar.getVariableIdStartDateTime()), StringUtils.defaultString(newViewCalendar.getVariableIdStartDateTime()))
                .param("variableIdEndDateTime", StringUtils.defaultString(oldViewCalendar.getVariableIdEndDateTime()), StringUtils.defaultString(newViewCalendar.getVariableIdEndDateTime()))
                .param("durationMinutes", Optional.ofNullable(oldViewCalendar.getDurationMinutes()).map(String::valueOf).orElse(""), Optional.ofNullable(newViewCalendar.getDurationMinutes()).map(String::valueOf).orElse(""))
                .param("allDay", oldViewCalendar.isAllDay(), newViewCalendar.isAllDay())
                .param("nameTemplate", StringUtils.defaultString(oldViewCalendar.getNameTemplate()), StringUtils.defaultString(newViewCalendar.getNameTemplate()))
                .param("nameTemplateMonth", StringUtils.defaultString(oldViewCalendar.getNameTemplateMonth()), StringUtils.defaultString(newViewCalendar.getNameTemplateMonth()))
                .param("nameTemplateWeek", StringUtils.defaultString(oldViewCalendar.getNameTemplateWeek()), StringUtils.defaultString(newViewCalendar.getNameTemplateWeek()))
                .param("nameTemplateDay", StringUtils.defaultString(oldViewCalendar.getNameTemplateDay()), StringUtils.defaultString(newViewCalendar.getNameTemplateDay()))
                .param("descriptionTemplate", StringUtils.defaultString(oldViewCalendar.getDescriptionTemplate()), StringUtils.defaultString(newViewCalendar.getDescriptionTemplate()))
                .build();
    }

}

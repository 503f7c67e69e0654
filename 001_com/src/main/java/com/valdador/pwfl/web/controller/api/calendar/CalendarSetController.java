/*
 * Serves the REST endpoints under calendar/set, where the current user lists, creates, updates and
 * deletes calendar sets, removes single calendars from a set, and manages a share link that serves
 * a set as an iCalendar file. Each handler loads the current user by name through UserService and
 * converts between DTOs and domain objects with CalendarSetMapper. The work itself goes to
 * CalendarSetService. The handlers that change data put an audit record in the "audit" request
 * attribute, built as a success or a failure, and on failure they rethrow the exception so the
 * error still reaches the caller. Share link URLs are built from the current context path and
 * point at the iCalendar download handler in this class.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.CalendarType;
import com.valdador.pwfl.calendar.calendarSet.CalendarSetService;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarId;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetId;
import com.valdador.pwfl.calendar.calendarSet.domain.Calendars;
import com.valdador.pwfl.calendar.calendarSet.domain.ShareLinkId;
import com.valdador.pwfl.web.dto.calendar.calendarSet.CalendarSetDto;
import com.valdador.pwfl.web.dto.calendar.calendarSet.UpsertCalendarSetDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarSetMapper;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.fortuna.ical4j.data.CalendarOutputter;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Slf4j
@RestController
@RequestMapping("calendar/set")
@RequiredArgsConstructor
@Api(hidden = true)
public class CalendarSetController {

    private final CalendarSetService calendarSetService;
    private final CalendarSetMapper calendarSetMapper;
    private final UserService userService;

    @GetMapping
    public List<CalendarSetDto> getCalendarSetsForUser() {
        // The user is fetched with the "groups" argument, as in create and update, whereas the
        // delete and share handlers pass only the name. The same user object is handed to the
        // mapper for every set, so each DTO is built for this user.
        User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
        return calendarSetService.getCalendarSetsForUser(user).stream()
                .map(calendarSet -> calendarSetMapper.toDto(calendarSet, user))
                .toList();
    }

    /**
     * Audit params are added to one builder in two stages. The first stage uses the mapped
     * request, so a failed create still records the requested name and calendars. The second stage
     * uses the set returned by the service after it is saved.
     */
    @PostMapping
    public CalendarSetDto createCalendarSet(@RequestBody UpsertCalendarSetDto upsertCalendarSetDto, HttpServletRequest request) {

        final AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_CALENDAR_SET);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
            CalendarSet calendarSet = calendarSetMapper.toDomain(upsertCalendarSetDto, user);

            auditParamsBuilder.params(paramsFromCalendarSet(calendarSet, user));
            CalendarSet addedCalendarSet = calendarSetService.createCalendarSet(calendarSet);
            auditParamsBuilder.params(paramsFromCalendarSet(addedCalendarSet, user));
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return calendarSetMapper.toDto(addedCalendarSet, user);

        } catch (Exception exception) {
            // The failure record carries whatever params were added before the exception. The
            // exception is rethrown unchanged, so the error response is the same as it would be
            // without auditing.
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    /**
     * The set id goes into the audit params before anything else, so even a failure at the first
     * lookup records which set was targeted.
     */
    @PostMapping("{id}")
    public CalendarSetDto updateCalendarSet(@PathVariable Long id,
                                            @RequestBody UpsertCalendarSetDto upsertCalendarSetDto, HttpServletRequest request) {

        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("CALENDAR_SET_ID", id);
        final AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_CALENDAR_SET);

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
            CalendarSet calendarSet = calendarSetMapper.toDomain(upsertCalendarSetDto, user);
            auditParamsBuilder.params(paramsFromCalendarSet(calendarSet, user));
            // The stored set is read before updateCalendarSet runs, so it still holds the old name
            // and calendars. If the order were swapped, the "old > new" audit values would show
            // the new state on both sides.
            CalendarSet oldCalendarSet = calendarSetService.getCalendarSetForUser(new CalendarSetId(id), user);
            CalendarSet updatedCalendarSet = calendarSetService.updateCalendarSet(new CalendarSetId(id), user, calendarSet);
            // This adds name and calendar params as "old > new" pairs after the requested values
            // were added at the earlier step. For example, renaming "Team" to "Ops" gives
            // CALENDAR_SET_NAME "Team > Ops".
            auditParamsBuilder.params(paramsFromCalendarSet(oldCalendarSet, updatedCalendarSet, user));
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return calendarSetMapper.toDto(updatedCalendarSet, user);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    @DeleteMapping("{id}")
    public RestResult deleteCalendarSet(@PathVariable Long id, HttpServletRequest request) {
        // The params are fixed before the try block and hold only the id, so the success record
        // and the failure record carry the same params.
        final AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_CALENDAR_SET)
                .params(new AuditParamsBuilder()
                        .param("CALENDAR_SET_ID", id)
                        .build());

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            calendarSetService.deleteCalendarSet(new CalendarSetId(id), user);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResult(true);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw exception;
        }
    }

    /**
     * Path variables bind by name, so the parameter order here does not have to match the order in
     * the URL. Spring converts the calendarType path segment to the CalendarType enum by its
     * constant name.
     */
    @DeleteMapping("{calendarSetId}/{calendarType}/{calendarId}")
    public RestResult deleteCalendarFromSet(@PathVariable Long calendarId,
                                            @PathVariable CalendarType calendarType,
                                            @PathVariable Long calendarSetId, HttpServletRequest request) {

        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_CALENDAR_FROM_CALENDAR_SET);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("CALENDAR_SET_ID", calendarSetId);

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            // The calendar is resolved before it is removed so the audit can name it, in the form
            // "name (TYPE-id)". If this lookup throws, the failure record has only the set id.
            Calendar calendar = calendarSetMapper.getCalendar(new CalendarId(calendarId, calendarType), user);
            auditParamsBuilder.param("CALENDAR_NAME", String.format("%s (%s-%s)", calendar.getName(), calendarType, calendarId));
            calendarSetService.deleteCalendarFromSet(new CalendarId(calendarId, calendarType), new CalendarSetId(calendarSetId), user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    /**
     * Returns null when the set has no share link id. Otherwise it returns the full download URL.
     */
    @Nullable
    @GetMapping("{calendarSetId}/share/link")
    public String getCalendarSetShareLink(@PathVariable Long calendarSetId) {
        User user = userService.getUser(UserContext.current().getUser().getUserName());
        CalendarSet calendarSet = calendarSetService.getCalendarSetForUser(new CalendarSetId(calendarSetId), user);
        return calendarSet.shareLinkId()
                .map(this::buildShareCalendarSetUrl)
                .orElse(null);
    }

    /**
     * Although this is a GET, it creates a share link through the service and returns the URL for
     * it. The set name is read first so that a failed generation still records it in the audit.
     */
    @GetMapping("{calendarSetId}/share/link/generate")
    public String generateCalendarSetShareLink(@PathVariable Long calendarSetId, HttpServletRequest request) {

        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("CALENDAR_SET_ID", calendarSetId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_GENERATE_CALENDAR_SET_SHARE_LINK);

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            CalendarSet calendarSet = calendarSetService.getCalendarSetForUser(new CalendarSetId(calendarSetId), user);
            auditParamsBuilder.param("CALENDAR_SET_NAME", calendarSet.name().name());
            ShareLinkId shareLinkId = calendarSetService.generateCalendarSetShareLink(new CalendarSetId(calendarSetId), user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return buildShareCalendarSetUrl(shareLinkId);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    @DeleteMapping("{calendarSetId}/share/link")
    public RestResult deleteCalendarSetShareLink(@PathVariable Long calendarSetId, HttpServletRequest request) {

        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("CALENDAR_SET_ID", calendarSetId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_CALENDAR_SET_SHARE_LINK);

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            // The set is loaded only to get its name for the audit. The deletion itself needs just
            // the id and the user.
            CalendarSet calendarSet = calendarSetService.getCalendarSetForUser(new CalendarSetId(calendarSetId), user);
            auditParamsBuilder.param("CALENDAR_SET_NAME", calendarSet.name().name());
            calendarSetService.deleteCalendarSetShareLink(new CalendarSetId(calendarSetId), user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    @GetMapping("share/link/{shareLinkId}")
    public ResponseEntity<byte[]> getCalendarSetIcalResource(@PathVariable String shareLinkId) {
        // The set is found by the share link id alone; no current user is resolved in this
        // handler.
        net.fortuna.ical4j.model.Calendar icalCalendar = calendarSetService.buildIcalCalendar(new ShareLinkId(shareLinkId));
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final CalendarOutputter outputter = new CalendarOutputter();

        try {
            // The whole calendar is written to an in-memory buffer first. An IOException is logged
            // and returns an empty 500 response, not a partial file.
            outputter.output(icalCalendar, byteArrayOutputStream);
        } catch (IOException e) {
            log.error("Error on creating ICS file for resource " + shareLinkId, e);
            return new ResponseEntity<byte[]>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        final byte[] icalBytes = byteArrayOutputStream.toByteArray();
        final String fileFormat = ".ics";

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType("text/calendar"));
        // Spring writes this as form-data with the name "attachment" and the filename set to the
        // link id plus ".ics", for example filename "abc.ics" for the link id "abc".
        headers.setContentDispositionFormData("attachment", shareLinkId + fileFormat);
        return new ResponseEntity<>(icalBytes, headers, HttpStatus.OK);
    }

    /**
     * The template variable is expanded onto the current request's context path. For a context
     * path "/app" and the id "abc", the result is the request's scheme and host followed by
     * "/app/api/calendar/set/share/link/abc".
     */
    private String buildShareCalendarSetUrl(ShareLinkId shareLinkId) {
        return ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/api/calendar/set/share/link/{shareLinkId}")
                .buildAndExpand(shareLinkId.shareLinkId())
                .toUriString();
    }

    private Map<String, Object> paramsFromCalendarSet(CalendarSet calendarSet, User user) {
        return new AuditParamsBuilder()
                .param("CALENDAR_SET_NAME", calendarSet.name().name())
                .param("CALENDAR_SET_CALENDARS", getCalendarsString(calendarSet.calendars(), user))
                .build();
    }

    /**
     * Each param is written as "old > new", using the single-set format for the calendar lists on
     * both sides.
     */
    private Map<String, Object> paramsFromCalendarSet(CalendarSet oldCalendarSet, CalendarSet newCalendarSet, User user) {
        return new AuditParamsBuilder()
                .param("CALENDAR_SET_NAME", String.format("%s > %s", oldCalendarSet.name().name(), newCalendarSet.name().name()))
                .param("CALENDAR_SET_CALENDARS", String.format("%s > %s", getCalendarsString(oldCalendarSet.calendars(), user),
                        getCalendarsString(newCalendarSet.calendars(), user)))
                .build();
    }

    /**
     * Calls the mapper once for each calendar in the set to get its name. The entries are
     * formatted as "name (TYPE-id)" and joined with commas and no spaces. A set with no calendars
     * gives an empty string.
     */
    private String getCalendarsString(Calendars calendars, User user) {
        return calendars.calendars().stream()
                .map(calendarId -> {
                    String calendarName = calendarSetMapper.getCalendar(calendarId, user).getName();
                    return String.format("%s (%s-%s)", calendarName, calendarId.calendarType().name(), calendarId.id());
                })
                .collect(Collectors.joining(","));
    }
}

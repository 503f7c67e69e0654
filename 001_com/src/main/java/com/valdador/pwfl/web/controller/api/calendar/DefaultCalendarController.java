/*
 * Serves the current user's default calendar over REST: listing events in a time window, creating
 * events, managing a share link, and returning an iCalendar file for a share link id. Each user
 * endpoint looks the user up by the user name in UserContext and then works through
 * CalendarFacade, DefaultCalendarService or UserCalendarService. The create, generate and delete
 * endpoints store an audit record in the "audit" request attribute, marked as success or failure,
 * before they return or rethrow. The share link URL is built from the current context path and
 * ends in the share/link/{shareLinkId} pattern that getCalendarIcalResource maps, so a generated
 * link leads back to the ICS download.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import static com.valdador.pwfl.audit.builder.AuditBuilder.getInstance;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_CREATE_USER_CALENDAR_EVENT;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_USER_CALENDAR_SHARE_LINK;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_GENERATE_USER_CALENDAR_SHARE_LINK;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.calendar.DefaultCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.defaultCalendar.api.DefaultCalendarService;
import com.valdador.pwfl.calendar.event.RecurrenceDefinition;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.user.UserCalendarEventParticipant;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;
import com.valdador.pwfl.web.dto.calendar.event.UserCalendarEventDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import net.fortuna.ical4j.data.CalendarOutputter;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping("calendar/default")
@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@Autowired})
@Api(hidden = true)
public class DefaultCalendarController {

    // All six collaborators are final and are injected through the constructor that Lombok
    // generates with @Autowired.
    private final CalendarFacade calendarFacade;
    private final DefaultCalendarService defaultCalendarService;
    private final UserService userService;
    private final CalendarMapper calendarMapper;
    private final CalendarResourceService calendarResourceService;
    private final UserCalendarService userCalendarService;

    @GetMapping("events")
    public List<UserCalendarEventDto> getEventsForDefaultCalendar(@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
                                                                  @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime) {
        // The user is reloaded through userService with the "groups" argument, and that same
        // instance is handed to the mapper for every event.
        val user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");

        // Stream.toList returns an unmodifiable list, and an interval with no events yields an
        // empty list.
        return defaultCalendarService.getEventsForCalendarByInterval(user, fromDateTime, toDateTime)
                .stream()
                .map(event -> calendarMapper.toUserCalendarEventDto(event, user))
                .toList();
    }

    @PostMapping("events")
    @ResponseStatus(HttpStatus.CREATED)
    public UserCalendarEventDto createEventForDefaultCalendar(@RequestBody UserCalendarEventDto userCalendarEventDto, HttpServletRequest request) throws InvalidRecurrenceRuleException {
        // Both builders are created before the try so the catch block can record a failure with
        // whatever params were gathered up to that point.
        val auditParamsBuilder = new AuditParamsBuilder();
        val auditBuilder = getInstance().type(AUDIT_CREATE_USER_CALENDAR_EVENT);

        try {
            val user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");

            val userCalendarEvent = calendarMapper.toUserCalendarEvent(userCalendarEventDto);
            // The requested event's params are added before creation, so a failure inside
            // createEvent still audits what the client sent.
            auditParamsBuilder.params(paramsFromUserCalendarEvent(userCalendarEvent));

            val createdDefaultCalendarEvent = userCalendarService.createEvent(null, user, userCalendarEvent);

            // Params from the returned event are added after it has been created, so the success
            // record reflects the stored event as well as the input.
            auditParamsBuilder.params(paramsFromUserCalendarEvent(createdDefaultCalendarEvent));
            // The success audit is set before mapping to a DTO. If the mapping on the next line
            // throws, the catch block replaces it with a failure record.
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return calendarMapper.toUserCalendarEventDto(createdDefaultCalendarEvent, user);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            // Rethrowing keeps the normal exception handling. The declared
            // InvalidRecurrenceRuleException is the only checked exception this body can surface.
            throw e;
        }
    }

    // Returns null when the default calendar has no share link id, and otherwise returns the full
    // download URL.
    @Nullable
    @GetMapping("share/link")
    public String getCalendarShareLink() {
        // Unlike the event endpoints, this lookup passes no "groups" argument. The same applies to
        // the generate and delete endpoints.
        val user = userService.getUser(UserContext.current().getUser().getUserName());
        val calendar = calendarFacade.getCalendarForUser(new DefaultCalendar(user), user);
        // For example, a calendar whose share link id is "abc" yields a URL ending in
        // /share/link/abc, and a calendar with no id yields null.
        return calendar.getShareLinkId() != null
                ? buildShareCalendarUrl(calendar.getShareLinkId())
                : null;
    }

    @GetMapping("share/link/generate")
    public String generateCalendarShareLink(HttpServletRequest request) {
        // The audit params are fixed as an "id" key with a null value and are built once, so the
        // success and failure records carry the same params.
        val auditBuilder = getInstance()
                .type(AUDIT_GENERATE_USER_CALENDAR_SHARE_LINK)
                .params(new AuditParamsBuilder()
                        .param("id", null)
                        .build());

        try {
            val user = userService.getUser(UserContext.current().getUser().getUserName());

            // The facade returns the new share link id, and only that id is turned into a URL for
            // the response.
            val shareLinkId = calendarFacade.generateCalendarShareLink(new DefaultCalendar(user), user);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return buildShareCalendarUrl(shareLinkId);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    // Returns RestResult(true) only when the facade call completes. Any exception is audited as a
    // failure and then propagates.
    @DeleteMapping("share/link")
    public RestResult deleteCalendarShareLink(HttpServletRequest request) {
        val auditBuilder = getInstance()
                .type(AUDIT_DELETE_USER_CALENDAR_SHARE_LINK)
                .params(new AuditParamsBuilder()
                        .param("id", null)
                        .build());

        try {
            val user = userService.getUser(UserContext.current().getUser().getUserName());

            calendarFacade.deleteCalendarShareLink(new DefaultCalendar(user), user);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    // This endpoint looks up no user. The DefaultCalendar is built from the share link id alone,
    // so the id in the path selects the calendar.
    @GetMapping("share/link/{shareLinkId}")
    public ResponseEntity<byte[]> getCalendarIcalResource(@PathVariable String shareLinkId) {
        val icalCalendar = calendarFacade.buildIcalCalendar(new DefaultCalendar(shareLinkId));

        // The calendar is serialized entirely in memory. An IOException is logged together with
        // the share link id and produces a 500 response with no body.
        val byteArrayOutputStream = new ByteArrayOutputStream();
        val outputter = new CalendarOutputter();
        try {
            outputter.output(icalCalendar, byteArrayOutputStream);
        } catch (IOException e) {
            log.error("Error on creating ICS file for resource " + shareLinkId, e);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        val icalBytes = byteArrayOutputStream.toByteArray();

        val fileFormat = ".ics";
        val headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType("text/calendar"));
        // The attachment file name is the share link id plus ".ics", for example "abc.ics" for id
        // "abc".
        headers.setContentDispositionFormData("attachment", shareLinkId + fileFormat);

        return new ResponseEntity<>(icalBytes, headers, HttpStatus.OK);
    }

    // With context path /app and id abc, the result is the request's scheme and host followed by
    // /app/api/calendar/default/share/link/abc.
    private String buildShareCalendarUrl(String shareLinkId) {
        return ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/api/calendar/default/share/link/{shareLinkId}")
                .buildAndExpand(shareLinkId)
                .toUriString();
    }

    // The map always holds the nine base keys. The recurrent flag only records whether a
    // recurrence definition exists, and the two recurrence details are added only when they are
    // non-null.
    private Map<String, Object> paramsFromUserCalendarEvent(UserCalendarEvent userCalendarEvent) {
        val auditParamsBuilder = new AuditParamsBuilder()
                .param("title", userCalendarEvent.getTitle())
                .param("description", userCalendarEvent.getDescription())
                .param("allDay", userCalendarEvent.isAllDay())
                .param("startDateTimeUTC", userCalendarEvent.getStartDateTimeUTC())
                .param("endDateTimeUTC", userCalendarEvent.getEndDateTimeUTC())
                .param("recurrent", userCalendarEvent.getRecurrenceDefinition() != null)
                .param("participants", getParticipants(userCalendarEvent))
                .param("resources", getResources(userCalendarEvent))
                .param("timeZone", userCalendarEvent.getTimeZone());

        // Optional.ofNullable skips the durationMinutes key entirely instead of storing a null
        // value when there is no recurrence.
        Optional.ofNullable(getDurationMinutes(userCalendarEvent))
                .ifPresent(durationMinutes -> auditParamsBuilder.param("durationMinutes", durationMinutes));

        Optional.ofNullable(getRecurrencePattern(userCalendarEvent))
                .ifPresent(recurrencePattern -> auditParamsBuilder.param("recurrencePattern", recurrencePattern));

        return auditParamsBuilder.build();
    }

    // Returns null when the event has no recurrence definition, or when the definition's
    // durationMinutes is null.
    private Integer getDurationMinutes(UserCalendarEvent userCalendarEvent) {
        return Optional.ofNullable(userCalendarEvent.getRecurrenceDefinition())
                .map(RecurrenceDefinition::durationMinutes)
                .orElse(null);
    }

    // Returns null when the event has no recurrence definition, or when the definition carries no
    // pattern.
    private String getRecurrencePattern(UserCalendarEvent userCalendarEvent) {
        return Optional.ofNullable(userCalendarEvent.getRecurrenceDefinition())
                .map(RecurrenceDefinition::recurrencePattern)
                .orElse(null);
    }

    // A null participant collection becomes an empty list because Optional.stream yields either
    // nothing or the single collection, which flatMap then expands.
    private List<String> getParticipants(UserCalendarEvent userCalendarEvent) {
        return Optional.ofNullable(userCalendarEvent.getParticipants())
                .stream()
                .flatMap(Collection::stream)
                .map(UserCalendarEventParticipant::getUser)
                .map(User::getUserName)
                .toList();
    }

    // Returns "id:name" pairs joined by commas, for example ids 3 and 7 become "3:Room
    // A,7:Projector". Null or empty resource ids give an empty string.
    private String getResources(UserCalendarEvent userCalendarEvent) {
        return Optional.ofNullable(userCalendarEvent.getResourceIds())
                .orElse(new ArrayList<>())
                .stream()
                .map(resourceId -> {
                    // Each resource id causes a separate service lookup, so auditing an event with
                    // many resources costs one call per id.
                    val calendarResource = calendarResourceService.getCalendarResource(resourceId);
                    return resourceId + ":" + calendarResource.getName();
                })
                .collect(Collectors.joining(","));
    }

}

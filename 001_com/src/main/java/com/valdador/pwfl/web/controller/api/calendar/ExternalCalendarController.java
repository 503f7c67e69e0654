/*
 * REST endpoints under calendar/external let the signed-in user create, update, delete and sync
 * external calendars, list their events in a time window, and manage a share link that serves the
 * calendar as an iCalendar file. Most handlers look up the current user by name through
 * UserService, hand the work to ExternalCalendarService or CalendarFacade, and use CalendarMapper
 * to convert between DTOs and domain objects. Six handlers build an audit record and set it as the
 * request attribute "audit" on both success and failure. On failure they rethrow the exception.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.external.api.ExternalCalendarService;
import com.valdador.pwfl.web.dto.calendar.ExternalCalendarDto;
import com.valdador.pwfl.web.dto.calendar.event.ExternalCalendarEventDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.fortuna.ical4j.data.CalendarOutputter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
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
@RequestMapping("calendar/external")
@Slf4j
@Api(hidden = true)
@RequiredArgsConstructor(
	onConstructor_ = @Autowired
)
public class ExternalCalendarController {

	private final ExternalCalendarService externalCalendarService;
	private final UserService userService;
	private final CalendarMapper calendarMapper;
	private final CalendarFacade calendarFacade;

	/**
	 * Creates a calendar owned by the current user, whatever owner the body names, since the owner
	 * is set after mapping. Responds 201 with the created calendar.
	 */
	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	public ExternalCalendarDto createExternalCalendar(@RequestBody ExternalCalendarDto externalCalendarDto,
		HttpServletRequest httpServletRequest) {

		var auditB = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_EXTERNAL_CALENDAR);
		var paramsB = new AuditParamsBuilder();
		try {
			User user = userService.getUser(UserContext.current().getUser().getUserName());
			ExternalCalendar externalCalendar = calendarMapper.toExternalCalendar(externalCalendarDto);
			externalCalendar.setOwner(user);
			// Records the submitted name, colour and url before the service call, so a failure
			// audit still carries what was requested.
			paramsB.params(paramsFromExternalCalendar(externalCalendar));
			ExternalCalendar createdCalendar = (ExternalCalendar) externalCalendarService.createCalendar(externalCalendar);
			// Adds the same keys again from the returned calendar, so a success audit reflects
			// what the service stored.
			paramsB.params(paramsFromExternalCalendar(createdCalendar));
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildSuccess());
			return calendarMapper.toExternalCalendarDto(createdCalendar);
		} catch (Exception e) {
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildFailure());
			// The failure audit is already on the request, so rethrowing leaves error handling to
			// the caller chain without losing it.
			throw e;
		}
	}

	/**
	 * Applies the body to calendar id for the current user. The audit holds the id, the submitted
	 * values, and old/new pairs for name, colour and url.
	 */
	@PatchMapping("{id}")
	public ExternalCalendarDto updateExternalCalendar(@PathVariable Long id,
		@RequestBody ExternalCalendarDto externalCalendarDto, HttpServletRequest httpServletRequest) {

		var paramsB = new AuditParamsBuilder().param("id", id);
		var auditB = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_EXTERNAL_CALENDAR);

		try {
			User user = userService.getUser(UserContext.current().getUser().getUserName());
			ExternalCalendar externalCalendar = calendarMapper.toExternalCalendar(externalCalendarDto);
			externalCalendar.setOwner(user);
			paramsB.params(paramsFromExternalCalendar(externalCalendar));
			// Read before updateCalendar runs, so the audit can pair the values from before the
			// change with those after it. A failed lookup here also stops the update from running.
			var oldExternalCalendar = (ExternalCalendar) externalCalendarService.getCalendar(id, user);
			var updatedCalendar = (ExternalCalendar) externalCalendarService.updateCalendar(id, externalCalendar);
			paramsB.params(paramsFromExternalCalendar(oldExternalCalendar, updatedCalendar));
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildSuccess());
			return calendarMapper.toExternalCalendarDto(updatedCalendar);
		} catch (Exception e) {
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildFailure());
			throw e;
		}
	}

	@DeleteMapping("{id}")
	public RestResult deleteExternalCalendar(@PathVariable Long id, HttpServletRequest httpServletRequest) {
		var auditB = AuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_DELETE_EXTERNAL_CALENDAR)
			.params(new AuditParamsBuilder().param("id", id).build());

		try {
			// The user is loaded with the extra "groups" argument here, as in the events lookup,
			// and passed to the service together with the id.
			User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
			externalCalendarService.deleteCalendar(id, user);
			httpServletRequest.setAttribute("audit", auditB.buildSuccess());
			return new RestResult(true);
		} catch (Exception e) {
			httpServletRequest.setAttribute("audit", auditB.buildFailure());
			throw e;
		}
	}

	/**
	 * Lists events of one external calendar between two ISO date-time bounds that carry their own
	 * offsets. The timeZone name is passed along separately.
	 */
	@GetMapping("{calendarId}/events")
	public List<ExternalCalendarEventDto> getEventsForExternalCalendar(
		@PathVariable Long calendarId,
		@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
		@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime,
		@RequestParam(name = "timeZone") String timeZoneId) {

		// TimeZone.getTimeZone does not reject an unknown ID. It returns GMT, so a misspelt zone
		// silently becomes GMT.
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");

		return externalCalendarService
			.getEventsForExternalCalendarByInterval(calendarId, user, fromDateTime, toDateTime, timeZone)
			.stream()
			.map(calendarMapper::toExternalCalendarEventDto)
			.toList();
	}

	/**
	 * Sync is triggered by id alone, with no current-user lookup, and is still audited as a
	 * success or failure.
	 */
	@GetMapping("sync/{id}")
	public RestResult syncCalendar(@PathVariable Long id, HttpServletRequest httpServletRequest) {
		var auditB = AuditBuilder.getInstance()
			.type(AuditTypes.AUDIT_SYNC_EXTERNAL_CALENDAR)
			.params(new AuditParamsBuilder().param("id", id).build());
		try {
			externalCalendarService.syncCalendar(id);
			httpServletRequest.setAttribute("audit", auditB.buildSuccess());
			return new RestResult(true);
		} catch (Exception e) {
			httpServletRequest.setAttribute("audit", auditB.buildFailure());
			throw e;
		}
	}

	/**
	 * Returns the full share URL if the calendar has a share link id, otherwise null. The calendar
	 * is looked up through the facade with a new ExternalCalendar carrying only the id.
	 */
	@Nullable
	@GetMapping("{calendarId}/share/link")
	public String getCalendarShareLink(@PathVariable Long calendarId) {
		User user = userService.getUser(UserContext.current().getUser().getUserName());
		Calendar calendar = calendarFacade.getCalendarForUser(new ExternalCalendar(calendarId), user);
		return calendar.getShareLinkId() != null ? buildShareCalendarUrl(calendar.getShareLinkId()) : null;
	}

	/**
	 * The name lookup runs before the link is generated, so a calendar that cannot be read for
	 * this user fails before any link is made. The failure audit then has only CALENDAR_ID.
	 */
	@GetMapping("{calendarId}/share/link/generate")
	public String generateCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest httpServletRequest) {
		var paramsB = new AuditParamsBuilder().param("CALENDAR_ID", calendarId);
		var auditB = AuditBuilder.getInstance().type(AuditTypes.AUDIT_GENERATE_EXTERNAL_CALENDAR_SHARE_LINK);
		try {
			User user = userService.getUser(UserContext.current().getUser().getUserName());
			var externalCalendar = (ExternalCalendar) externalCalendarService.getCalendar(calendarId, user);
			paramsB.param("CALENDAR_NAME", externalCalendar.getName());
			// The facade returns the new share link id, which is turned into an absolute URL for
			// the response.
			var shareLinkId = calendarFacade.generateCalendarShareLink(new ExternalCalendar(calendarId), user);
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildSuccess());
			return buildShareCalendarUrl(shareLinkId);
		} catch (Exception e) {
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Removes the share link after the same name lookup used for generation, so the audit records
	 * both CALENDAR_ID and CALENDAR_NAME on success.
	 */
	@DeleteMapping("{calendarId}/share/link")
	public RestResult deleteCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest httpServletRequest) {
		var paramsB = new AuditParamsBuilder().param("CALENDAR_ID", calendarId);
		var auditB = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_EXTERNAL_CALENDAR_SHARE_LINK);
		try {
			User user = userService.getUser(UserContext.current().getUser().getUserName());
			var externalCalendar = (ExternalCalendar) externalCalendarService.getCalendar(calendarId, user);
			paramsB.param("CALENDAR_NAME", externalCalendar.getName());
			calendarFacade.deleteCalendarShareLink(new ExternalCalendar(calendarId), user);
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildSuccess());
			return new RestResult(true);
		} catch (Exception e) {
			httpServletRequest.setAttribute("audit", auditB.params(paramsB.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Serves the calendar behind a share link id as a downloadable .ics file. The path it answers
	 * is the one buildShareCalendarUrl produces. No current-user lookup happens here.
	 */
	@GetMapping("share/link/{shareLinkId}")
	public ResponseEntity<byte[]> getCalendarIcalResource(@PathVariable String shareLinkId) {
		net.fortuna.ical4j.model.Calendar icalCalendar = calendarFacade.buildIcalCalendar(new ExternalCalendar(shareLinkId));

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		CalendarOutputter outputter = new CalendarOutputter();

		try {
			// ical4j serializes the whole calendar into memory first, so the size of the response
			// body is known before any header is written.
			outputter.output(icalCalendar, byteArrayOutputStream);
		} catch (IOException e) {
			log.error("Error on creating ICS file for resource " + shareLinkId, e);
			// On a write error the client gets a bare 500 with no body. The share link id is
			// logged with the exception.
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}

		byte[] icalBytes = byteArrayOutputStream.toByteArray();
		String fileFormat = ".ics";

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.parseMediaType("text/calendar"));
		// Produces a form-data Content-Disposition with name "attachment" and a filename built
		// from the id. For example, id abc gives filename abc.ics.
		headers.setContentDispositionFormData("attachment", shareLinkId + fileFormat);
		return new ResponseEntity<>(icalBytes, headers, HttpStatus.OK);
	}

	/**
	 * Builds an absolute URL from the current request's context path. For example, id abc becomes
	 * the context path followed by /api/calendar/external/share/link/abc. It must match the
	 * mapping of getCalendarIcalResource.
	 */
	private String buildShareCalendarUrl(String shareLinkId) {
		return ServletUriComponentsBuilder.fromCurrentContextPath()
			.path("/api/calendar/external/share/link/{shareLinkId}")
			.buildAndExpand(shareLinkId)
			.toUriString();
	}

	/**
	 * Audit parameters for one calendar: name, color and url, each with a single value.
	 */
	private Map<String, Object> paramsFromExternalCalendar(ExternalCalendar externalCalendar) {
		return new AuditParamsBuilder()
			.param("name", externalCalendar.getName())
			.param("color", externalCalendar.getColor())
			.param("url", externalCalendar.getUrl())
			.build();
	}

	/**
	 * Audit parameters pairing each field's value before and after an update, under the same three
	 * keys as the single-calendar form.
	 */
	private Map<String, Object> paramsFromExternalCalendar(ExternalCalendar oldExternalCalendar,
		ExternalCalendar newExternalCalendar) {
		return new AuditParamsBuilder()
			.param("name", oldExternalCalendar.getName(), newExternalCalendar.getName())
			.param("color", oldExternalCalendar.getColor(), newExternalCalendar.getColor())
			.param("url", oldExternalCalendar.getUrl(), newExternalCalendar.getUrl())
			.build();
	}

}

/*
 * Serves REST endpoints under calendar/user for the signed-in user's calendars. It creates,
 * updates and deletes calendars and events, including one occurrence of a recurring series or the
 * series from an occurrence onward. It also manages share links and iCalendar download, answers
 * invitations, and runs availability, resource and count queries. Most handlers resolve the
 * current user from UserContext through UserService, convert DTOs with CalendarMapper, delegate to
 * the calendar services and map the result back. Handlers that change data store a success or
 * failure audit record in the request attribute "audit" and rethrow any exception; the private
 * params helpers build those audit maps, with old/new pairs on updates.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.defaultCalendar.api.DefaultCalendarService;
import com.valdador.pwfl.calendar.event.EventInvitationStatus;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.RecurrenceDefinition;
import com.valdador.pwfl.calendar.event.RecurrenceEventExclusion;
import com.valdador.pwfl.calendar.event.RecurrenceEventExclusionService;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.resource.tree.CalendarResourceTreeNode;
import com.valdador.pwfl.calendar.support.CalendarDateConverter;
import com.valdador.pwfl.calendar.user.DeleteUserEventResult;
import com.valdador.pwfl.calendar.user.UserCalendarEventParticipant;
import com.valdador.pwfl.calendar.user.api.UserCalendarAvailabilityService;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.web.dto.calendar.EventInvitationDto;
import com.valdador.pwfl.web.dto.calendar.EventParticipantDto;
import com.valdador.pwfl.web.dto.calendar.ModifyRecurrenceEventDto;
import com.valdador.pwfl.web.dto.calendar.UserCalendarDto;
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

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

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
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import static com.valdador.pwfl.audit.util.AuditTypes.*;

/**
 * Mapped relative to calendar/user. Lombok makes every field private and final and generates the
 * public autowired constructor that fills them, so collaborators can only be supplied at
 * construction.
 */
@RestController
@RequestMapping("calendar/user")
@RequiredArgsConstructor(onConstructor_ = @Autowired, access = AccessLevel.PUBLIC)
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Api(hidden = true)
@SuppressWarnings("unused")
public class UserCalendarController {

	/**
	 * Fields are only read after construction; per-request data stays in local variables and in
	 * the "audit" request attribute, so concurrent requests share nothing mutable in this class.
	 */
	private final CalendarFacade calendarFacade;
	private final UserCalendarService userCalendarService;
	private final DefaultCalendarService defaultCalendarService;
	private final UserService userService;
	private final CalendarMapper calendarMapper;
	private final RecurrenceEventExclusionService recurrenceEventExclusionService;
	private final CalendarDateConverter calendarDateConverter;
	private final MessageHelperBean messageHelper;
	private final EventRruleHelper eventRruleHelper;
	private final UserCalendarAvailabilityService userCalendarAvailabilityService;
	private final CalendarResourceService calendarResourceService;

	/**
	 * Creates a calendar owned by the caller and answers 201 Created with its mapped DTO. Audit
	 * parameters are gathered twice: first from the submitted calendar, so a failing create still
	 * logs what was requested, then from the saved calendar, so the success record shows the
	 * stored values.
	 */
	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	public CalendarDto createUserCalendar(@RequestBody UserCalendarDto userCalendarDto, HttpServletRequest request) {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_CREATE_USER_CALENDAR);
		try {
			// setOwner below replaces whatever owner the mapper produced with the current user, so
			// the DTO cannot assign the calendar to someone else.
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			var userCalendar = calendarMapper.toUserCalendar(userCalendarDto);
			userCalendar.setOwner(user);
			auditParamsBuilder.params(paramsFromUserCalendar(userCalendar));

			// The service result is cast to UserCalendar; any other calendar type would raise
			// ClassCastException here and go through the failure branch.
			userCalendar = (UserCalendar) userCalendarService.createCalendar(userCalendar);
			auditParamsBuilder.params(paramsFromUserCalendar(userCalendar));
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return calendarMapper.toCalendarDto(userCalendar);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			// Rethrowing the caught Exception compiles without a throws Exception clause because e
			// is effectively final, so Java rethrows only the exception types the try block can
			// actually throw.
			throw e;
		}
	}

	/**
	 * Overwrites calendar id with the submitted name, color and resource groups, again with the
	 * caller as owner. The id is in the audit from the start, so even an early failure names the
	 * calendar.
	 */
	@PatchMapping("{id}")
	@ResponseStatus(HttpStatus.OK)
	public CalendarDto updateUserCalendar(@PathVariable Long id, @RequestBody UserCalendarDto userCalendarDto, HttpServletRequest request) {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", id);
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_UPDATE_USER_CALENDAR);
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			var userCalendar = calendarMapper.toUserCalendar(userCalendarDto);
			userCalendar.setOwner(user);
			auditParamsBuilder.params(paramsFromUserCalendar(userCalendar));
			// Read before updateCalendar so the audit can pair old and new values; reading it
			// afterwards could yield the updated values on both sides of the pair.
			var oldUserCalendar = (UserCalendar) userCalendarService.getCalendar(id, user);

			userCalendar = (UserCalendar) userCalendarService.updateCalendar(id, userCalendar);
			auditParamsBuilder.params(paramsFromUserCalendar(oldUserCalendar, userCalendar));
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return calendarMapper.toCalendarDto(userCalendar);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Deletes a calendar. newCalendarId is optional and is handed to the service as is, null when
	 * absent; it appears in the audit only when given.
	 */
	@DeleteMapping("{id}")
	public RestResult deleteUserCalendar(@PathVariable Long id, @RequestParam(required = false) Long newCalendarId, HttpServletRequest request) {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", id);
		if (newCalendarId != null) auditParamsBuilder.param("newCalendarId", newCalendarId);
		// The parameter map is fixed here, before the try, because neither the success nor the
		// failure path adds anything later.
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AUDIT_DELETE_USER_CALENDAR)
				.params(auditParamsBuilder.build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
			userCalendarService.deleteCalendar(id, user, newCalendarId);
			request.setAttribute("audit", auditBuilder.buildSuccess());
			return new RestResult(true);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
	}

	/**
	 * Both bounds are required ISO date-time parameters, for example 2024-05-01T00:00:00+02:00. A
	 * null calendarId switches to the default calendar service, which is queried by user and
	 * interval alone.
	 */
	@GetMapping("{calendarId}/events")
	public List<UserCalendarEventDto> getEventsForUserCalendar(
			@PathVariable(required = false) Long calendarId,
			@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
			@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime) {
		var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
		List<UserCalendarEvent> events;
		if (calendarId != null) {
			events = userCalendarService.getEventsForCalendarByInterval(calendarId, user, fromDateTime, toDateTime);
		} else {
			events = defaultCalendarService.getEventsForCalendarByInterval(user, fromDateTime, toDateTime);
		}
		// Stream.toList gives an unmodifiable list; no matching events give an empty JSON array.
		return events.stream().map(event -> calendarMapper.toUserCalendarEventDto(event, user)).toList();
	}

	/**
	 * Reachable with or without a calendar id in the path; the event itself is loaded by eventId
	 * and the user.
	 */
	@GetMapping({"{calendarId}/events/recurrence/first/{eventId}", "events/recurrence/first/{eventId}"})
	public UserCalendarEventDto getFirstRecurrenceEvent(
			@PathVariable(required = false) Long calendarId,
			@PathVariable Long eventId) {
		var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
		var userCalendarEvent = userCalendarService.getUserCalendarEvent(eventId, user);
		// Expansion runs on a one-element list with null bounds, and the first expanded element is
		// returned; an empty expansion makes get(0) throw IndexOutOfBoundsException.
		var recurrenceEvents = eventRruleHelper.handleRecurrenceEvents(List.of(userCalendarEvent), null, null);
		return calendarMapper.toUserCalendarEventDto(recurrenceEvents.get(0), user);
	}

	/**
	 * Creates an event in calendarId and answers 201 Created. Any exception, including a checked
	 * InvalidRecurrenceRuleException, passes through the failure audit before reaching the caller.
	 */
	@PostMapping("{calendarId}/events")
	@ResponseStatus(HttpStatus.CREATED)
	public UserCalendarEventDto createEventForUserCalendar(@PathVariable Long calendarId, @RequestBody UserCalendarEventDto userCalendarEventDto, HttpServletRequest request) throws InvalidRecurrenceRuleException {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_CREATE_USER_CALENDAR_EVENT);
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
			var userCalendarEvent = calendarMapper.toUserCalendarEvent(userCalendarEventDto);
			// The submitted event is audited before createEvent so a failure record still shows
			// the request; the helper resolves the calendar name through the calendar service, so
			// this line already performs lookups.
			auditParamsBuilder.params(paramsFromUserCalendarEvent(userCalendarEvent, user));
			var userCalendarEventResult = userCalendarService.createEvent(calendarId, user, userCalendarEvent);
			auditParamsBuilder.params(paramsFromUserCalendarEvent(userCalendarEventResult, user));
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

			return calendarMapper.toUserCalendarEventDto(userCalendarEventResult, user);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Replaces a single event by id; the same handler serves both URL forms.
	 */
	@PatchMapping({"{calendarId}/events/{eventId}", "events/{eventId}"})
	public UserCalendarEventDto updateUserEvent(
			@PathVariable(required = false) Long calendarId,
			@PathVariable Long eventId, @RequestBody UserCalendarEventDto userCalendarEventDto,
			HttpServletRequest request) throws InvalidRecurrenceRuleException {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", eventId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_UPDATE_USER_CALENDAR_EVENT)
				.params(auditParamsBuilder.build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
			var userCalendarEvent = calendarMapper.toUserCalendarEvent(userCalendarEventDto);
			auditParamsBuilder.params(paramsFromUserCalendarEvent(userCalendarEvent, user));
			// Loaded before updateEvent so the audit pairs pre-update values with the returned
			// event.
			var oldUserCalendarEvent = userCalendarService.getUserCalendarEvent(eventId, user);

			var updatedEvent = userCalendarService.updateEvent(eventId, user, userCalendarEvent);
			auditParamsBuilder.params(paramsFromUserCalendarEvent(oldUserCalendarEvent, updatedEvent, user));
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return calendarMapper.toUserCalendarEventDto(updatedEvent, user);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * The body bundles the new event data with the occurrence to change and the modify type, using
	 * the record at the end of this class. The occurrence's start, end, all-day flag and modify
	 * type go into the audit before the user or event are loaded.
	 */
	@PatchMapping({"{calendarId}/events/recurrence/{eventId}", "events/recurrence/{eventId}"})
	public UserCalendarEventDto updateRecurrenceUserEvent(
			@PathVariable(required = false) Long calendarId, @PathVariable Long eventId,
			@RequestBody UpdateRecurrenceUserEventDto updateRecurrenceUserEventDto,
			HttpServletRequest request) throws InvalidRecurrenceRuleException {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
				.param("id", eventId)
				.param("modifyRecurrenceStartDateTime", updateRecurrenceUserEventDto.modifyRecurrenceEventDto.startDateTime())
				.param("modifyRecurrenceEndDateTime", updateRecurrenceUserEventDto.modifyRecurrenceEventDto.endDateTime())
				.param("modifyRecurrenceAllDay", updateRecurrenceUserEventDto.modifyRecurrenceEventDto.allDay())
				.param("modifyType", updateRecurrenceUserEventDto.modifyRecurrenceEventDto.modifyType().name());
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_UPDATE_USER_CALENDAR_EVENT);
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
			var userCalendarEventDto = updateRecurrenceUserEventDto.userCalendarEventDto;
			var modifyRecurrenceEventDto = updateRecurrenceUserEventDto.modifyRecurrenceEventDto;

			var userCalendarEvent = calendarMapper.toUserCalendarEvent(userCalendarEventDto);
			auditParamsBuilder.params(paramsFromUserCalendarEvent(userCalendarEvent, user));
			var oldUserCalendarEvent = userCalendarService.getUserCalendarEvent(eventId, user);
			// The switch expression has no default, so it compiles only while SINGLE and ALL_FROM
			// cover every modify type constant. SINGLE builds an exclusion from the occurrence's
			// interval and hands it with the new event data to updateSingleRecurrenceEvent.
			var updatedUserCalendarEvent = switch (modifyRecurrenceEventDto.modifyType()) {
				case SINGLE -> userCalendarService.updateSingleRecurrenceEvent(calendarId, user, userCalendarEvent,
							buildRecurrenceEventExclusion(modifyRecurrenceEventDto.startDateTime(),
								modifyRecurrenceEventDto.endDateTime(),
								modifyRecurrenceEventDto.allDay(), eventId));
				// ALL_FROM passes the event DTO's own start, converted with its all-day flag, as
				// the point given to updateAllFromRecurrenceEvent.
				case ALL_FROM -> userCalendarService.updateAllFromRecurrenceEvent(calendarId, eventId, user,
						calendarDateConverter.toLocalDateTime(userCalendarEventDto.getStartDateTime(), userCalendarEventDto.isAllDay()),
						userCalendarEvent);
			};

			// The old event was read before the switch, so this pair compares the series as it was
			// with the returned event.
			auditParamsBuilder.params(paramsFromUserCalendarEvent(oldUserCalendarEvent, updatedUserCalendarEvent, user));
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return calendarMapper.toUserCalendarEventDto(updatedUserCalendarEvent, user);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Deletes one event. The service reports whether it was deleted or cancelled, and the message
	 * for that outcome, looked up by key, is returned with the success result.
	 */
	@DeleteMapping({"{calendarId}/events/{eventId}", "events/{eventId}"})
	public RestResult deleteUserEvent(@PathVariable(required = false) Long calendarId, @PathVariable Long eventId, HttpServletRequest request) {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", eventId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_DELETE_USER_CALENDAR_EVENT)
				.params(auditParamsBuilder.build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			final DeleteUserEventResult status = userCalendarService.deleteUserEvent(eventId, user);
			// A switch expression without default: it compiles only because DELETED and CANCELLED
			// are every constant of DeleteUserEventResult, so a new constant requires a case here.
			String resultMessage = switch (status) {
				case DELETED -> messageHelper.getMessage("Wydarzenie_zostalo_usuniete");
				case CANCELLED -> messageHelper.getMessage("Wydarzenie_zostalo_anulowane");
			};
			// deleteStatus is known only after the service call, so a failure record lacks it.
			auditParamsBuilder.param("deleteStatus", status.name());
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return new RestResult(true, resultMessage);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Deletes part of a recurring series; the body names the occurrence by its start and end
	 * strings, the all-day flag and the modify type.
	 */
	@DeleteMapping({"{calendarId}/events/recurrence/{eventId}", "events/recurrence/{eventId}"})
	public RestResult deleteRecurrenceUserEvent(@PathVariable(required = false) Long calendarId,
	                                            @PathVariable Long eventId,
	                                            @RequestBody ModifyRecurrenceEventDto modifyRecurrenceEventDto,
	                                            HttpServletRequest request) throws InvalidRecurrenceRuleException {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
			.param("id", eventId)
			.param("modifyRecurrenceStartDateTime", modifyRecurrenceEventDto.startDateTime())
			.param("modifyRecurrenceEndDateTime", modifyRecurrenceEventDto.endDateTime())
			.param("modifyRecurrenceAllDay", modifyRecurrenceEventDto.allDay())
			.param("modifyType", modifyRecurrenceEventDto.modifyType().name());
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_DELETE_USER_CALENDAR_EVENT)
			.params(auditParamsBuilder.build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
			switch (modifyRecurrenceEventDto.modifyType()) {
				case SINGLE -> {
					// SINGLE: the occurrence's interval is first stored as an exclusion for the
					// series, then a cancelled event is created for the same start, end and
					// all-day values taken from the body.
					recurrenceEventExclusionService.createRecurrenceEventExclusion(user,
								buildRecurrenceEventExclusion(modifyRecurrenceEventDto.startDateTime(),
									modifyRecurrenceEventDto.endDateTime(),
									modifyRecurrenceEventDto.allDay(), eventId));
					userCalendarService.createCancelledEventForDeletedSingleRecurrenceEvent(calendarId, eventId, user,
								modifyRecurrenceEventDto.startDateTime(), modifyRecurrenceEventDto.endDateTime(), modifyRecurrenceEventDto.allDay());
				}
				case ALL_FROM -> {
					var userCalendarEvent = userCalendarService.getUserCalendarEvent(eventId, user);
					// ALL_FROM at the series' first occurrence removes the whole event through
					// deleteUserEvent, using the event's own calendar id. That call sets its own
					// audit attribute, which this handler's record later replaces because
					// setAttribute overwrites an existing value.
					if(isFirstOccurranceOfRecurrenceEvent(userCalendarEvent, modifyRecurrenceEventDto)) {
						deleteUserEvent(userCalendarEvent.getCalendar().getId(), userCalendarEvent.getId(), request);
					} else {
						// Otherwise the series is given an until date from the occurrence's
						// converted end. A timed occurrence ending on day D at 10:00 yields day
						// D-1 at 10:00; an all-day occurrence uses the converted end unchanged.
						var toDateTime = calendarDateConverter.toLocalDateTime(modifyRecurrenceEventDto.endDateTime(), modifyRecurrenceEventDto.allDay());
						userCalendarService.changeRecurrenceEventToUntilDate(eventId, user,
							modifyRecurrenceEventDto.allDay() ? toDateTime : toDateTime.minusDays(1));
					}
				}
			}
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return new RestResult(true);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * True only when the stored series start equals the occurrence start converted with the body's
	 * all-day flag. equals needs an exact match, so any difference counts as a later occurrence
	 * and leads to truncation instead of deletion.
	 */
	private boolean isFirstOccurranceOfRecurrenceEvent(UserCalendarEvent userCalendarEvent, ModifyRecurrenceEventDto modifyRecurrenceEventDto) {
		var recurrenceEventStartDateTime = calendarDateConverter.toLocalDateTime(modifyRecurrenceEventDto.startDateTime(), modifyRecurrenceEventDto.allDay());
		return userCalendarEvent.getStartDateTimeUTC().equals(recurrenceEventStartDateTime);
	}

	/**
	 * Returns the download URL for the calendar's current share link, or null when no link id is
	 * set.
	 */
	@Nullable
	@GetMapping("{calendarId}/share/link")
	public String getCalendarShareLink(@PathVariable Long calendarId) {
		var user = userService.getUser(UserContext.current().getUser().getUserName());
		// A UserCalendar holding only the id serves as the lookup key for the facade.
		var calendar = calendarFacade.getCalendarForUser(new UserCalendar(calendarId), user);
		return calendar.getShareLinkId() != null ? buildShareCalendarUrl(calendar.getShareLinkId()) : null;
	}

	/**
	 * The calendar is first read through the user calendar service so the audit can name it. A
	 * failing lookup ends in the failure audit before any link is generated; otherwise the
	 * facade's new link id becomes an absolute URL.
	 */
	@GetMapping("{calendarId}/share/link/generate")
	public String generateCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest request) {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
				.param("id", calendarId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_GENERATE_USER_CALENDAR_SHARE_LINK);
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			var userCalendar = (UserCalendar) userCalendarService.getCalendar(calendarId, user);
			auditParamsBuilder.param("calendarName", userCalendar.getName());
			var shareLinkId = calendarFacade.generateCalendarShareLink(new UserCalendar(calendarId), user);
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return buildShareCalendarUrl(shareLinkId);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Removes the calendar's share link, with the same name-first audit order as generation.
	 */
	@DeleteMapping("{calendarId}/share/link")
	public RestResult deleteCalendarShareLink(@PathVariable Long calendarId, HttpServletRequest request) {
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
				.param("id", calendarId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_DELETE_USER_CALENDAR_SHARE_LINK);
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			var userCalendar = (UserCalendar) userCalendarService.getCalendar(calendarId, user);
			auditParamsBuilder.param("calendarName", userCalendar.getName());
			calendarFacade.deleteCalendarShareLink(new UserCalendar(calendarId), user);
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
			return new RestResult(true);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
			throw e;
		}
	}

	/**
	 * Serves the calendar behind a share link id as an iCalendar file. It is looked up by the link
	 * id alone, with no user resolved and no audit written.
	 */
	@GetMapping("share/link/{shareLinkId}")
	public ResponseEntity<byte[]> getCalendarIcalResource(@PathVariable String shareLinkId) {
		var icalCalendar = calendarFacade.buildIcalCalendar(new UserCalendar(shareLinkId));

		// The calendar is serialized fully into memory, so an IOException can still become a
		// bodiless 500 response before any bytes reach the client.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		var outputter = new CalendarOutputter();
		try {
			outputter.output(icalCalendar, byteArrayOutputStream);
		} catch (IOException e) {
			log.error("Error on creating ICS file for resource " + shareLinkId, e);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		byte[] icalBytes = byteArrayOutputStream.toByteArray();
		String fileFormat = ".ics";
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.parseMediaType("text/calendar"));
		// Spring writes this as a form-data disposition named attachment with filename shareLinkId
		// plus .ics, for example abc123.ics.
		headers.setContentDispositionFormData("attachment", shareLinkId + fileFormat);

		return new ResponseEntity<>(icalBytes, headers, HttpStatus.OK);
	}

	/**
	 * Lists the caller's invitations still in UNKNOWN status, each mapped together with the user;
	 * none gives an empty list.
	 */
	@GetMapping("invitations/status/unknown")
	public List<EventInvitationDto> getInvitationsWithUnknownStatus() {
		var user = userService.getUser(UserContext.current().getUser().getUserName());
		return userCalendarService.getInvitationsByStatusForUser(user, EventInvitationStatus.UNKNOWN).stream()
				.map(invitation -> calendarMapper.toEventInvitationDto(invitation, user))
				.toList();
	}

	/**
	 * Only the invitation id reaches the service, wrapped in a participant built from it; the
	 * participant the service returns is mapped as the response.
	 */
	@PatchMapping("invitations/{invitationId}/accept")
	public EventParticipantDto acceptEventInvitation(@PathVariable Long invitationId, HttpServletRequest request) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_ACCEPT_USER_CALENDAR_EVENT_INVITATION)
				.params(new AuditParamsBuilder().param("id", invitationId).build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			var userCalendarEventInvitation = userCalendarService.acceptUserCalendarEventInvitation(new UserCalendarEventParticipant(invitationId), user);
			request.setAttribute("audit", auditBuilder.buildSuccess());
			return calendarMapper.toEventParticipantDto(userCalendarEventInvitation);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
	}

	/**
	 * Same flow as accept, with the decline service call and its own audit type.
	 */
	@PatchMapping("invitations/{invitationId}/decline")
	public EventParticipantDto declineEventInvitation(@PathVariable Long invitationId, HttpServletRequest request) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_DECLINE_USER_CALENDAR_EVENT_INVITATION)
				.params(new AuditParamsBuilder().param("id", invitationId).build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			var userCalendarEventInvitation = userCalendarService.declineUserCalendarEventInvitation(new UserCalendarEventParticipant(invitationId), user);
			request.setAttribute("audit", auditBuilder.buildSuccess());
			return calendarMapper.toEventParticipantDto(userCalendarEventInvitation);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
	}

	/**
	 * Checks the user named by userId, who need not be the caller. Both date strings are converted
	 * with the same allDay flag that is passed to the check; excludedEventId is optional and
	 * reaches the service as null when absent.
	 */
	@GetMapping("isUserAvailable")
	public boolean isUserAvailableDuringInterval(@RequestParam String userId,
	                                             @RequestParam String fromDateTime,
	                                             @RequestParam String toDateTime,
	                                             @RequestParam boolean allDay,
	                                             @RequestParam(required = false) Long excludedEventId) {
		var user = userService.getUser(userId);
		return userCalendarAvailabilityService.isUserAvailableDuringInterval(
			user,
			calendarDateConverter.toLocalDateTime(fromDateTime, allDay),
			calendarDateConverter.toLocalDateTime(toDateTime, allDay),
			allDay,
			excludedEventId
		);
	}

	/**
	 * The service receives the caller's user name rather than a loaded User;
	 * allowedInactiveResources is null when the parameter is omitted.
	 */
	@GetMapping("{calendarId}/resource/tree")
	public List<CalendarResourceTreeNode> getCalendarResourceTree(@PathVariable Long calendarId,
																  @RequestParam(required = false) List<Long> allowedInactiveResources) {


		var username = UserContext.current().getUser().getUserName();

		return userCalendarService.getResourceTreeForCalendar(calendarId, username, allowedInactiveResources);
	}

	/**
	 * Counts the events in calendarId that the service attributes to the caller.
	 */
	@GetMapping("{calendarId}/events/count")
	public long countEventsOwnedByUser(@PathVariable Long calendarId) {
		var user = userService.getUser(UserContext.current().getUser().getUserName());
		return userCalendarService.countCalendarEventsOwnedByUser(calendarId, user);
	}

	/**
	 * A void handler, so success is an empty 200 response; only the event id is audited.
	 */
	@PatchMapping({"{calendarId}/events/{eventId}/hide", "events/{eventId}/hide"})
	public void hideUserCalendarEvent(@PathVariable(required = false) Long calendarId, @PathVariable Long eventId, HttpServletRequest request) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_HIDE_USER_CALENDAR_EVENT)
				.params(new AuditParamsBuilder().param("id", eventId).build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			userCalendarService.hideUserCalendarEvent(eventId, user);
			request.setAttribute("audit", auditBuilder.buildSuccess());
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
	}

	/**
	 * Both bounds are optional; a missing one reaches the service as null.
	 */
	@GetMapping("/events/countByResource")
	public long countEventsUsedByResource(@RequestParam long resourceId,
	                                      @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
	                                      @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime) {
		var user = userService.getUser(UserContext.current().getUser().getUserName());
		return userCalendarService.countEventsUsedByResourceInPeriod(resourceId, user, fromDateTime, toDateTime);
	}

	/**
	 * Cancels the caller's events that use resourceId within the optional bounds; null bounds are
	 * recorded in the audit as given.
	 */
	@PostMapping("/events/cancelByResource")
	public void cancelEventsUsedByResource(@RequestParam long resourceId,
	                                       @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
	                                       @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime,
	                                       HttpServletRequest request) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_CANCEL_USER_CALENDAR_EVENTS_BY_RESOURCE)
				.params(new AuditParamsBuilder().param("resourceId", resourceId)
						.param("fromDateTime", fromDateTime)
						.param("toDateTime", toDateTime)
						.build());
		try {
			var user = userService.getUser(UserContext.current().getUser().getUserName());
			userCalendarService.cancelUserEventsUsingResourceInPeriod(resourceId, user, fromDateTime, toDateTime);
			request.setAttribute("audit", auditBuilder.buildSuccess());
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
	}

	/**
	 * Builds an absolute URL from the current request's context path, so with context path /app
	 * and id abc the result ends in /app/api/calendar/user/share/link/abc.
	 */
	private String buildShareCalendarUrl(String shareLinkId) {
		return ServletUriComponentsBuilder.fromCurrentContextPath()
				.path("/api/calendar/user/share/link/{shareLinkId}")
				.buildAndExpand(shareLinkId)
				.toUriString();
	}

	/**
	 * Converts both strings with the shared allDay flag and ties the exclusion to eventId; both
	 * SINGLE branches, update and delete, use it.
	 */
	private RecurrenceEventExclusion buildRecurrenceEventExclusion(String startDateTime, String endDateTime, boolean allDay, Long eventId) {
		return RecurrenceEventExclusion
			.builder()
			.startDateTimeUTC(calendarDateConverter.toLocalDateTime(startDateTime, allDay))
			.endDateTimeUTC(calendarDateConverter.toLocalDateTime(endDateTime, allDay))
			.allDay(allDay)
			.eventId(eventId)
			.build();
	}

	/**
	 * Single-value snapshot of name, color and resource group ids, used on create and for the
	 * pre-call snapshot on update.
	 */
	private Map<String, Object> paramsFromUserCalendar(UserCalendar userCalendar) {
		return new AuditParamsBuilder()
				.param("name", userCalendar.getName())
				.param("color", userCalendar.getColor())
				.param("resourceGroupsIds", userCalendar.getResourceGroupsIds())
				.build();
	}

	/**
	 * Old/new variant: each key receives both values through the three-argument param.
	 */
	private Map<String, Object> paramsFromUserCalendar(UserCalendar oldUserCalendar, UserCalendar newUserCalendar) {
		return new AuditParamsBuilder()
				.param("name", oldUserCalendar.getName(), newUserCalendar.getName())
				.param("color", oldUserCalendar.getColor(), newUserCalendar.getColor())
				.param("resourceGroupsIds", oldUserCalendar.getResourceGroupsIds(), newUserCalendar.getResourceGroupsIds())
				.build();
	}

	/**
	 * recurrent is always written, as true or false; durationMinutes and recurrencePattern are
	 * added only when non-null, which needs a recurrence definition, so a one-off event's map
	 * lacks both keys.
	 */
	private Map<String, Object> paramsFromUserCalendarEvent(UserCalendarEvent userCalendarEvent, User user) {
		var auditParamsBuilder = new AuditParamsBuilder()
				.param("calendar", getCalendar(userCalendarEvent, user))
				.param("title", userCalendarEvent.getTitle())
				.param("description", userCalendarEvent.getDescription())
				.param("allDay", userCalendarEvent.isAllDay())
				.param("startDateTimeUTC", userCalendarEvent.getStartDateTimeUTC())
				.param("endDateTimeUTC", userCalendarEvent.getEndDateTimeUTC())
				.param("recurrent", userCalendarEvent.getRecurrenceDefinition() != null)
				.param("participants", getParticipants(userCalendarEvent))
				.param("resources", getResources(userCalendarEvent))
				.param("timeZone", userCalendarEvent.getTimeZone());

		var durationMinutes = getDurationMinutes(userCalendarEvent);
		if(durationMinutes != null) {
			auditParamsBuilder.param("durationMinutes", durationMinutes);
		}
		var recurrencePattern = getRecurrencePattern(userCalendarEvent);
		if(recurrencePattern != null) {
			auditParamsBuilder.param("recurrencePattern", recurrencePattern);
		}
		return auditParamsBuilder.build();
	}

	/**
	 * Unlike the single form, every key is written as an old/new pair even when values are null;
	 * recurrencePattern additionally passes "\n" as a fourth argument to param.
	 */
	private Map<String, Object> paramsFromUserCalendarEvent(UserCalendarEvent oldUserCalendarEvent, UserCalendarEvent newUserCalendarEvent, User user) {
		var auditParamsBuilder = new AuditParamsBuilder()
				.param("calendar", getCalendar(oldUserCalendarEvent, user), getCalendar(newUserCalendarEvent, user))
				.param("title", oldUserCalendarEvent.getTitle(), newUserCalendarEvent.getTitle())
				.param("description", oldUserCalendarEvent.getDescription(), newUserCalendarEvent.getDescription())
				.param("allDay", oldUserCalendarEvent.isAllDay(), newUserCalendarEvent.isAllDay())
				.param("startDateTimeUTC", oldUserCalendarEvent.getStartDateTimeUTC(), newUserCalendarEvent.getStartDateTimeUTC())
				.param("endDateTimeUTC", oldUserCalendarEvent.getEndDateTimeUTC(), newUserCalendarEvent.getEndDateTimeUTC())
				.param("recurrent", oldUserCalendarEvent.getRecurrenceDefinition() != null, newUserCalendarEvent.getRecurrenceDefinition() != null)
				.param("durationMinutes", getDurationMinutes(oldUserCalendarEvent), getDurationMinutes(newUserCalendarEvent))
				.param("recurrencePattern", getRecurrencePattern(oldUserCalendarEvent), getRecurrencePattern(newUserCalendarEvent), "\n")
				.param("participants", getParticipants(oldUserCalendarEvent), getParticipants(newUserCalendarEvent))
				.param("resources", getResources(oldUserCalendarEvent), getResources(newUserCalendarEvent))
				.param("timeZone", oldUserCalendarEvent.getTimeZone(), newUserCalendarEvent.getTimeZone());

		return auditParamsBuilder.build();
	}

	/**
	 * Returns "" when the event's calendar has no id; otherwise it loads the calendar for the user
	 * and formats id and name, so id 7 named Work gives "7:Work". A failing lookup throws, which
	 * inside a handler lands in the failure branch.
	 */
	private String getCalendar(UserCalendarEvent userCalendarEvent, User user) {
		var calendarId = userCalendarEvent.getCalendar().getId();
		if (calendarId == null) {
			return "";
		}
		var userCalendar = (UserCalendar) userCalendarService.getCalendar(userCalendarEvent.getCalendar().getId(), user);
		return calendarId + ":" + userCalendar.getName();
	}

	/**
	 * null when the event is not recurrent, otherwise the definition's value, which may itself be
	 * null.
	 */
	private Integer getDurationMinutes(UserCalendarEvent userCalendarEvent) {
		return Optional.ofNullable(userCalendarEvent.getRecurrenceDefinition())
				.map(RecurrenceDefinition::durationMinutes)
				.orElse(null);
	}

	private String getRecurrencePattern(UserCalendarEvent userCalendarEvent) {
		return Optional.ofNullable(userCalendarEvent.getRecurrenceDefinition())
				.map(RecurrenceDefinition::recurrencePattern)
				.orElse(null);
	}

	/**
	 * A null participant list yields an empty list; otherwise the participants' user names in list
	 * order.
	 */
	private List<String> getParticipants(UserCalendarEvent userCalendarEvent) {
		return Optional.ofNullable(userCalendarEvent.getParticipants())
				.stream().flatMap(Collection::stream)
				.map(UserCalendarEventParticipant::getUser)
				.map(User::getUserName)
				.toList();
	}

	/**
	 * Null resource ids count as empty and give "". Each id costs one resource lookup, so ids 3
	 * and 5 named Room and Beamer give "3:Room,5:Beamer".
	 */
	private String getResources(UserCalendarEvent userCalendarEvent) {
		return Optional.ofNullable(userCalendarEvent.getResourceIds())
				.orElse(new ArrayList<>())
				.stream()
				.map(resourceId -> {
					var calendarResource = calendarResourceService.getCalendarResource(resourceId);
					return resourceId + ":" + calendarResource.getName();
				}).collect(Collectors.joining(","));
	}

	/**
	 * Request body for recurrence updates, pairing new event data with the occurrence and modify
	 * type. Being nested, its private component fields are read directly by the enclosing class.
	 */
	private record UpdateRecurrenceUserEventDto(
		UserCalendarEventDto userCalendarEventDto, ModifyRecurrenceEventDto modifyRecurrenceEventDto
	) {}
}

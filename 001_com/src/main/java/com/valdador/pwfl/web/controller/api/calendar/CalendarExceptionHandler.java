/*
 * Turns exceptions thrown by controllers in the calendar API package into JSON-style error bodies
 * with a matching HTTP status. Three handler methods split the known exception types into bad
 * request (400), not found (404) and forbidden (403). Each handler logs the exception with its
 * stack trace at info level and returns a RestResult marked unsuccessful that carries the
 * exception message. Exceptions not listed in any of the three groups are not handled here and are
 * left to Spring's other exception resolution.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.CalendarProcessNotFoundException;
import com.valdador.pwfl.calendar.exception.EventNotFoundException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarSyncException;
import com.valdador.pwfl.calendar.exception.InvalidProcessDateVariableException;
import com.valdador.pwfl.calendar.exception.InvalidViewDateVariableException;
import com.valdador.pwfl.calendar.exception.ProcessEventsFetchException;
import com.valdador.pwfl.calendar.exception.ProcessEventsMappingException;
import com.valdador.pwfl.calendar.exception.ResolvingProcessVariableTypeException;
import com.valdador.pwfl.calendar.exception.ResolvingViewVariableTypeException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UnauthorizedEventOperationException;
import com.valdador.pwfl.calendar.exception.UserCalendarEventParticipantNotFoundException;
import com.valdador.pwfl.calendar.exception.ViewEventsFetchException;
import com.valdador.pwfl.calendar.exception.ViewEventsMappingException;
import com.valdador.pwfl.calendar.exception.ViewNoPermissionException;
import com.valdador.pwfl.calendar.exception.ViewNotFoundException;
import com.valdador.pwfl.calendar.exception.ViewVariableNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotEmptyException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupPermissionException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceInactiveException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceOccupiedException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceShareAlreadyExistsException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceShareNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.UserGroupNotFoundException;
import com.valdador.pwfl.calendar.share.exception.ExternalCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.share.exception.ExternalCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.share.exception.ProcessCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.share.exception.ProcessCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.share.exception.UserCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.share.exception.UserCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.share.exception.ViewCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.share.exception.ViewCalendarShareNotFoundException;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.time.format.DateTimeParseException;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * basePackages limits this advice to controllers in the calendar API package, so the same
 * exception types thrown from other controllers are not mapped by these handlers.
 */
@ControllerAdvice(basePackages = "com.valdador.pwfl.web.controller.api.calendar")
public class CalendarExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(CalendarExceptionHandler.class);

	/**
	 * Input and state problems the caller can correct map to 400. Because IllegalArgumentException
	 * is listed here, any such exception from these controllers, including subclasses such as
	 * NumberFormatException, also ends as a bad request.
	 */
	@ExceptionHandler(value = { IllegalArgumentException.class, EmptyPropertyException.class,
			DateTimeParseException.class, InvalidViewDateVariableException.class, ViewNotFoundException.class,
			ViewVariableNotFoundException.class, ResolvingViewVariableTypeException.class,
			ResolvingProcessVariableTypeException.class, ViewEventsFetchException.class,
			ViewEventsMappingException.class, ProcessEventsFetchException.class, ProcessEventsMappingException.class,
			UserNotFoundException.class, UserGroupNotFoundException.class, InvalidRecurrenceRuleException.class,
			UserCalendarShareAlreadyExistsException.class, ViewCalendarShareAlreadyExistsException.class,
			ProcessCalendarShareAlreadyExistsException.class, CalendarResourceOccupiedException.class,
			ExternalCalendarSyncException.class, ExternalCalendarShareAlreadyExistsException.class,
			CalendarResourceShareAlreadyExistsException.class, CalendarResourceInactiveException.class,
			CalendarResourceGroupNotEmptyException.class, InvalidProcessDateVariableException.class,
			ViewNoPermissionException.class })
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public @ResponseBody RestResult handleBadRequestException(Exception e) {
		// The full stack trace is logged, while the client only sees the message text, which may
		// be null if the exception was thrown without one.
		log.info(e.getMessage(), e);
		// false marks the result unsuccessful; the status code itself comes from @ResponseStatus,
		// not from the returned object.
		return new RestResult(false, e.getMessage());
	}

	/**
	 * Missing calendars, events, resources, shares and related entities map to 404. If an
	 * exception type fits more than one handler's list through inheritance, Spring chooses the
	 * handler whose declared type is closest to the thrown class.
	 */
	@ExceptionHandler(value = { CalendarNotFoundException.class, EventNotFoundException.class,
			CalendarResourceGroupNotFoundException.class, UserCalendarEventParticipantNotFoundException.class,
			CalendarResourceNotFoundException.class, CalendarResourceShareNotFoundException.class,
			UserCalendarShareNotFoundException.class, ViewCalendarShareNotFoundException.class,
			ProcessCalendarShareNotFoundException.class, ExternalCalendarNotFoundException.class,
			ExternalCalendarShareNotFoundException.class, CalendarProcessNotFoundException.class })
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public @ResponseBody RestResult handleNotFoundException(Exception e) {
		// Same log-and-wrap body as the bad request handler, so only the status differs between
		// the three methods.
		log.info(e.getMessage(), e);
		return new RestResult(false, e.getMessage());
	}

	/**
	 * Operations the current user may not perform on a calendar, event or resource group map to
	 * 403.
	 */
	@ExceptionHandler(value = { UnauthorizedCalendarOperationException.class,
			UnauthorizedEventOperationException.class, CalendarResourceGroupPermissionException.class })
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public @ResponseBody RestResult handleForbiddenException(Exception e) {
		// The message of a forbidden exception is returned to the client unchanged, so whatever it
		// says about the refused operation reaches the response body.
		log.info(e.getMessage(), e);
		return new RestResult(false, e.getMessage());
	}

}

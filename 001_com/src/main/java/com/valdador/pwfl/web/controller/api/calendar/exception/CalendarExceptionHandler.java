/*
 * Turns exceptions thrown by the calendar API controllers into an HTTP status and a RestResult
 * that is marked unsuccessful and carries a message. Each handler picks one of three ways to build
 * that message: the exception's own getMessage(), a lookup of the exception's message key and
 * parameters through MessageHelperBean, or CalendarExceptionMessageHelper, which adds the
 * calendar's name. The status is 400, 404 or 403, depending on which handler's list contains the
 * exception type. Every handler logs the message and the exception at info level before returning.
 */
package com.valdador.pwfl.web.controller.api.calendar.exception;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.calendar.exception.CalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.CalendarProcessNotFoundException;
import com.valdador.pwfl.calendar.exception.CalendarRuntimeException;
import com.valdador.pwfl.calendar.exception.EmptyPropertyCalendarException;
import com.valdador.pwfl.calendar.exception.EventNotFoundException;
import com.valdador.pwfl.calendar.exception.EventsFetchException;
import com.valdador.pwfl.calendar.exception.EventsMappingException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarNotFoundException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.ExternalCalendarSyncException;
import com.valdador.pwfl.calendar.exception.IllegalArgumentCalendarException;
import com.valdador.pwfl.calendar.exception.InvalidDateVariableException;
import com.valdador.pwfl.calendar.exception.ProcessCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.ProcessCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.ResolvingProcessVariableTypeException;
import com.valdador.pwfl.calendar.exception.ResolvingViewVariableTypeException;
import com.valdador.pwfl.calendar.exception.UnauthorizedCalendarOperationException;
import com.valdador.pwfl.calendar.exception.UnauthorizedEventOperationException;
import com.valdador.pwfl.calendar.exception.UnauthorizedProcessException;
import com.valdador.pwfl.calendar.exception.UnauthorizedViewException;
import com.valdador.pwfl.calendar.exception.UserCalendarEventParticipantNotFoundException;
import com.valdador.pwfl.calendar.exception.UserCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.UserCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.ViewCalendarShareAlreadyExistsException;
import com.valdador.pwfl.calendar.exception.ViewCalendarShareNotFoundException;
import com.valdador.pwfl.calendar.exception.ViewNotFoundException;
import com.valdador.pwfl.calendar.exception.ViewVariableNotFoundException;
import com.valdador.pwfl.calendar.processReservation.exception.ProcessDoesNotExistException;
import com.valdador.pwfl.calendar.processReservation.exception.StartDateAfterEndDateException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotEmptyException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupPermissionException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceInactiveException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceOccupiedException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourcePermissionException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceShareAlreadyExistsException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceShareNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.UserGroupNotFoundException;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.support.ParametrizedEmptyPropertyException;
import com.valdador.pwfl.support.ParametrizedRuntimeException;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.time.format.DateTimeParseException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * basePackages limits this advice to controllers in the calendar API package, so the same
 * exceptions thrown by other controllers are not handled here. Types not listed in any handler
 * fall through to other advice or to Spring's default handling.
 */
@ControllerAdvice(basePackages = "com.valdador.pwfl.web.controller.api.calendar")
@Slf4j
@RequiredArgsConstructor
public class CalendarExceptionHandler {

    /**
     * Used only for CalendarRuntimeException subtypes, whose message gains the calendar's
     * translated name.
     */
    private final CalendarExceptionMessageHelper calendarExceptionMessageHelper;
    /**
     * Resolves message keys and parameters for the ParametrizedRuntimeException subtypes into
     * localized text.
     */
    private final MessageHelperBean messageHelper;

    /**
     * Returns the exception's own message unchanged with a 400 status. The list mixes JDK,
     * recurrence-rule library and application types, and it maps a missing user or user group and
     * an already-existing resource share to 400 as well.
     */
    @ExceptionHandler({IllegalArgumentException.class,
            EmptyPropertyException.class,
            DateTimeParseException.class,
            ResolvingProcessVariableTypeException.class,
            UserNotFoundException.class,
            UserGroupNotFoundException.class,
            InvalidRecurrenceRuleException.class,
            CalendarResourceShareAlreadyExistsException.class,
            CalendarResourceGroupNotEmptyException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public
    @ResponseBody
    RestResult handleBadRequestException(Exception e) {
        // Logged at info rather than error because these are treated as client errors; passing e
        // as the second argument keeps the stack trace in the log.
        log.info(e.getMessage(), e);
        // getMessage() may return null for an exception built without a message, and that null is
        // passed into the result as is.
        return new RestResult(false, e.getMessage());
    }

    /**
     * Every type listed here must be a ParametrizedRuntimeException subtype, because Spring has to
     * bind the thrown exception to the declared parameter type. A type added here that is not a
     * subtype cannot be passed to this method.
     */
    @ExceptionHandler({CalendarResourceInactiveException.class,
            CalendarResourceOccupiedException.class,
            ParametrizedEmptyPropertyException.class,
            StartDateAfterEndDateException.class,
            ProcessDoesNotExistException.class,
            ResolvingViewVariableTypeException.class,
            ViewVariableNotFoundException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public
    @ResponseBody
    RestResult handleBadRequestParametrizedException(ParametrizedRuntimeException e) {
        // The raw exception message is not used. The text comes from the message key, with the
        // exception's parameters filled in for the current locale.
        String exceptionMessage = messageHelper.getMessage(e.getMessageKey(), e.getParameters());
        log.info(exceptionMessage, e);
        return new RestResult(false, exceptionMessage);
    }

    /**
     * Handles CalendarRuntimeException subtypes that carry a calendar, returning 400 with a
     * message that names that calendar. The list includes duplicate shares for users, views,
     * processes and external calendars, and failures to fetch, map or sync events.
     */
    @ExceptionHandler({IllegalArgumentCalendarException.class,
            EmptyPropertyCalendarException.class,
            InvalidDateVariableException.class,
            ViewNotFoundException.class,
            EventsFetchException.class,
            EventsMappingException.class,
            UserCalendarShareAlreadyExistsException.class,
            ViewCalendarShareAlreadyExistsException.class,
            ProcessCalendarShareAlreadyExistsException.class,
            ExternalCalendarShareAlreadyExistsException.class,
            ExternalCalendarSyncException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public
    @ResponseBody
    RestResult handleBadRequestCalendarRuntimeException(CalendarRuntimeException e) {
        // This goes through CalendarFacade to translate the calendar name, so building the message
        // depends on the exception's calendar.
        String message = calendarExceptionMessageHelper.getCalendarExceptionMessage(e);
        log.info(message, e);
        return new RestResult(false, message);
    }

    /**
     * Not-found errors return 404 with the exception's own message unchanged.
     */
    @ExceptionHandler({CalendarNotFoundException.class,
            EventNotFoundException.class,
            CalendarResourceGroupNotFoundException.class,
            UserCalendarEventParticipantNotFoundException.class,
            CalendarResourceShareNotFoundException.class,
            UserCalendarShareNotFoundException.class,
            ViewCalendarShareNotFoundException.class,
            ProcessCalendarShareNotFoundException.class,
            ExternalCalendarNotFoundException.class,
            ExternalCalendarShareNotFoundException.class,
            CalendarProcessNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public
    @ResponseBody
    RestResult handleNotFoundException(Exception e) {
        log.info(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }

    /**
     * CalendarResourceNotFoundException needs a keyed, localized message, so it has a separate 404
     * handler. If it were added to the list above, it would be bound as a plain Exception and only
     * its raw message would be sent.
     */
    @ExceptionHandler({CalendarResourceNotFoundException.class
    })
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public
    @ResponseBody
    RestResult handleNotFoundParametrizedException(ParametrizedRuntimeException e) {
        // Resolves the message the same way as the parametrized 400 handler.
        String exceptionMessage = messageHelper.getMessage(e.getMessageKey(), e.getParameters());
        log.info(exceptionMessage, e);
        return new RestResult(false, exceptionMessage);
    }

    /**
     * Permission failures return 403 with the exception's raw message.
     */
    @ExceptionHandler({UnauthorizedCalendarOperationException.class,
            UnauthorizedEventOperationException.class,
            CalendarResourceGroupPermissionException.class
    })
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public
    @ResponseBody
    RestResult handleForbiddenException(Exception e) {
        log.info(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }

    /**
     * A separate handler so that CalendarResourcePermissionException gets a localized message
     * built from its key and parameters, still with a 403 status.
     */
    @ExceptionHandler({CalendarResourcePermissionException.class
    })
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public
    @ResponseBody
    RestResult handleForbiddenParametrizedException(ParametrizedRuntimeException e) {
        // Resolved from the message key and parameters, the same as the other parametrized
        // handlers.
        String exceptionMessage = messageHelper.getMessage(e.getMessageKey(), e.getParameters());
        log.info(exceptionMessage, e);
        return new RestResult(false, exceptionMessage);
    }

    /**
     * Process and view authorization failures return 403, not 401, with the calendar name added
     * through the message helper.
     */
    @ExceptionHandler({UnauthorizedProcessException.class,
            UnauthorizedViewException.class})
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public
    @ResponseBody
    RestResult handleUnauthorizedCalendarRuntimeException(CalendarRuntimeException e) {
        // Builds the message through the facade, as in the calendar-scoped 400 handler.
        String message = calendarExceptionMessageHelper.getCalendarExceptionMessage(e);
        log.info(message, e);
        return new RestResult(false, message);
    }

}

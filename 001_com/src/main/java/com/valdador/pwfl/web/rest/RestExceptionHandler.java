/*
 * Turns exceptions thrown by Spring MVC controllers into HTTP responses, logging each one and
 * returning a JsonMessage body with a false flag and a message. Spring picks the handler whose
 * declared exception type is closest to the thrown one, so the catch-all Exception handler only
 * answers for types that have no more specific handler here. Validation, conflict and not-found
 * errors pass their own message to the client. Unknown errors send only a fixed text, and the
 * details go to the log.
 */
package com.valdador.pwfl.web.rest;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;
import com.valdador.pwfl.license.exceptions.TooManyUsersException;
import com.valdador.pwfl.util.exception.ConflictException;
import com.valdador.pwfl.util.exception.NotFoundException;
import com.valdador.pwfl.util.exception.ValidationException;
import com.valdador.pwfl.web.util.JsonMessage;

import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.connector.ClientAbortException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.NoHandlerFoundException;

@ControllerAdvice
@Slf4j
public class RestExceptionHandler {
    /**
     * Only validation errors forward an error code, through the three-argument JsonMessage
     * constructor, so a client can react to a specific failure.
     */
    @ExceptionHandler(ValidationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public JsonMessage handleValidationException(ValidationException e) {
        log.warn("Błąd walidacji: {}", e.getMessage());
        return new JsonMessage(false, e.getMessage(), e.getErrorCode());
    }

    @ExceptionHandler(ConflictException.class)
    @ResponseStatus(HttpStatus.CONFLICT)
    @ResponseBody
    public JsonMessage handleConflictException(ConflictException e) {
        log.warn("Konflikt danych: {}", e.getMessage());
        return new JsonMessage(false, e.getMessage());
    }

    @ExceptionHandler(NotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public JsonMessage handleNotFoundException(NotFoundException e) {
        log.warn("Nie znaleziono zasobu: {}", e.getMessage());
        return new JsonMessage(false, e.getMessage());
    }

    /**
     * Returns no body because the client has already disconnected; the 500 status is set but
     * nobody receives it, and the event is logged at info level only.
     */
    @ExceptionHandler(ClientAbortException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public void handleClientAbortException(ClientAbortException e, HttpServletResponse response) {
        log.info("Connection has been aborted by an user.");
    }

    /**
     * Fallback for any exception with no closer handler; the full stack trace is logged, while the
     * client gets only "Unknown error".
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public JsonMessage handleException(Exception e, HttpServletResponse response) {
        log.error("Unknown error", e);
        return new JsonMessage(false, "Unknown error");
    }

    /**
     * Session limit and license failures both answer 500 with fixed English texts, and each logs
     * the exception with its stack trace at warn level.
     */
    @ExceptionHandler(TooManyUsersException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public JsonMessage handleException(TooManyUsersException e, HttpServletResponse response) {
        log.warn("Limit zalogowanych użytkowników wykorzystany.", e);
        return new JsonMessage(false, "The number of logged-in users has been exceeded");
    }

    @ExceptionHandler(LicenseInvalidException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public JsonMessage handleException(LicenseInvalidException e, HttpServletResponse response) {
        log.warn("Błąd licencji", e);
        return new JsonMessage(false, "License verification error");
    }

    /**
     * Requests that match no controller end up here as 404 with a fixed "Resource not found" text.
     */
    @ExceptionHandler(NoHandlerFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public JsonMessage handleException(NoHandlerFoundException e) {
        log.warn("Nie znaleziono handlera dla błędu: {}", e.getMessage());
        return new JsonMessage(false, "Resource not found");
    }
}

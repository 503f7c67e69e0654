/*
 * RecurrenceEventExclusionService throws it when someone other than the owner excludes an
 * occurrence.
 */
package com.valdador.pwfl.calendar.exception;

public class UnauthorizedEventOperationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedEventOperationException(String message) {
        super(message);
    }
}

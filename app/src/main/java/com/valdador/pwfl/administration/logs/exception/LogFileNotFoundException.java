/*
 * Thrown by the log file lookup when a known log type has no file for the requested day; the
 * message names both.
 */
package com.valdador.pwfl.administration.logs.exception;

import com.valdador.pwfl.util.exception.ServiceException;

import java.time.LocalDate;

public class LogFileNotFoundException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public LogFileNotFoundException(String logType, LocalDate date) {
        super("No " + logType + " log file of " + date);
    }
}

/*
 * Thrown when no file appender of the running Log4j configuration carries the requested name; the
 * message repeats that name.
 */
package com.valdador.pwfl.administration.logs.exception;

import com.valdador.pwfl.util.exception.ServiceException;

public class LogTypeNotFoundException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public LogTypeNotFoundException(String logType) {
        super("Log type not found: " + logType);
    }
}

/*
 * Hands out the SLF4J logger named ScheduledTask, so every class that calls it writes to that one
 * logger category.
 */
package com.valdador.pwfl.administration.scheduledtask.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledTaskLoggerFactory {

    static public Logger getHistoryLogger() {
        return LoggerFactory.getLogger("ScheduledTask");
    }

}

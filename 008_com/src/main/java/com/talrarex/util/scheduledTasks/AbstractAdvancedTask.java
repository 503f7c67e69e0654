/*
 * Base for scheduled tasks that shares one log4j logger named ScheduledTask; getProgress returns
 * null unless a subclass overrides it.
 */
package com.talrarex.util.scheduledTasks;

import org.apache.log4j.Logger;

public abstract class AbstractAdvancedTask {
    public static final String LOGGER_NAME = "ScheduledTask";
    protected static final Logger taskLog = Logger.getLogger(LOGGER_NAME);

    public Double getProgress() {
        return null;
    }
}

package com.valdador.pwfl.administration.scheduledtask;

/**
 * Information on the running instance of a scheduled task, held by its ScheduledTaskContext. The
 * files name no member of it.
 */
public class ScheduledTaskInstanceInfo {
}

/*
 * Contract for watching one scheduled task run: its current state, plus waits bounded by a timeout
 * for start and for completion.
 */
package com.valdador.pwfl.administration.scheduledtask.info.execution;

import java.time.Duration;

public interface ScheduledTaskExecution {

    ScheduledTaskState getState();

    boolean awaitTaskStarted(Duration timeout);

    boolean awaitTaskCompleted(Duration timeout);

}

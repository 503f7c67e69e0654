package com.valdador.pwfl.administration.scheduledtask.utils;

import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskExecution;
import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskState;

import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Forgets the executions of scheduled tasks that have finished.
 */
public class ScheduledTaskExecutionsCleanerTimer extends TimerTask {

	public static final long PERIOD_MS = 60L * 60 * 1000;

	private static final Set<ScheduledTaskExecution> executions = ConcurrentHashMap.newKeySet();

	public static void register(ScheduledTaskExecution execution) {
		executions.add(execution);
	}

	@Override
	public void run() {
		executions.removeIf(execution -> execution.getState() == ScheduledTaskState.DONE);
	}
}

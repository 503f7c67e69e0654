package com.valdador.pwfl.administration.scheduledtask.utils;

import java.util.TimerTask;

/**
 * The timer task PlusWorkflow schedules to forget finished scheduled task executions. This
 * program keeps no executions, so there is nothing to forget.
 */
public class ScheduledTaskExecutionsCleanerTimer extends TimerTask {

	public static final long PERIOD_MS = 60L * 60 * 1000;

	@Override
	public void run() {
	}
}

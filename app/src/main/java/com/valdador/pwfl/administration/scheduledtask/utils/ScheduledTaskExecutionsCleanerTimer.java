package com.valdador.pwfl.administration.scheduledtask.utils;

import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;

import java.util.TimerTask;

/**
 * The timer task PlusWorkflow schedules to forget the runs of scheduled tasks that ended more than
 * a period ago (the executor keeps each task's last run for its progress and completion).
 */
public class ScheduledTaskExecutionsCleanerTimer extends TimerTask {

	public static final long PERIOD_MS = 60L * 60 * 1000;

	@Override
	public void run() {
		ScheduledTasksManager manager = ScheduledTasksManager.getInstance();
		if (manager != null) {
			manager.getExecutor().forgetFinished(PERIOD_MS);
		}
	}
}

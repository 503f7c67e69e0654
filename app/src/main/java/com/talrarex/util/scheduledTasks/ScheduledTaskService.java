package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.util.SpringContext;

/**
 * Adds scheduled tasks for code outside the Spring context: through the program's
 * {@link com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService}.
 */
public final class ScheduledTaskService {

	private ScheduledTaskService() {
	}

	/** Keeps the task and plans it when it is active. */
	public static void addScheduledTask(ScheduledTasksTable task) {
		SpringContext.getBean(com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService.class).addScheduledTask(task);
	}
}

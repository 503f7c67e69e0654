package com.talrarex.util.scheduledTasks.exception;

/**
 * The scheduled task asked for runs at no time now.
 */
public class TaskNotExecutingException extends Exception {

	public TaskNotExecutingException(Long taskId) {
		super("Scheduled task " + taskId + " is not running");
	}
}

package com.talrarex.system.scheduler.tasks.internal;

/**
 * Updating the context of processes and activities to a new package version failed.
 */
public class UpdateContextException extends RuntimeException {

	public UpdateContextException(String message, Throwable cause) {
		super(message, cause);
	}
}

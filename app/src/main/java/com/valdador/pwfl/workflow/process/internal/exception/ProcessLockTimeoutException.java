package com.valdador.pwfl.workflow.process.internal.exception;

import lombok.Getter;

/**
 * The lock of a process could not be had in time.
 */
@Getter
public class ProcessLockTimeoutException extends RuntimeException {

	private final String processId;

	public ProcessLockTimeoutException(String processId) {
		super("Timeout while waiting for the lock of process " + processId);
		this.processId = processId;
	}

}

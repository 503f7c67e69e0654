package com.talrarex.enhydra.shark.exception;

import lombok.Getter;

/**
 * The lock of a process could not be had in time.
 */
@Getter
public class LockTimeoutException extends Exception {

	private final String processId;

	public LockTimeoutException(String processId) {
		super("Timeout while waiting for the lock of process " + processId);
		this.processId = processId;
	}

}

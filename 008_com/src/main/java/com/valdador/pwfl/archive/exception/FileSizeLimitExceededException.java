/*
 * Unchecked exception for a file that exceeds a size limit, so callers need not declare it; the
 * constructors pass their message and cause unchanged to RuntimeException.
 */
package com.valdador.pwfl.archive.exception;

public class FileSizeLimitExceededException extends RuntimeException {

	public FileSizeLimitExceededException() {
		super();
	}

	public FileSizeLimitExceededException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileSizeLimitExceededException(String message) {
		super(message);
	}

	public FileSizeLimitExceededException(Throwable cause) {
		super(cause);
	}

}

/*
 * Unchecked exception for a report that cannot be found, carrying only a message.
 */
package com.valdador.pwfl.report.exception;

public class ReportNotFoundException extends RuntimeException {

	public ReportNotFoundException(String message) {
		super(message);
	}
}

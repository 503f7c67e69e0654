package com.valdador.pwfl.workflow.form.exception;

/**
 * Checked exception that carries a message, or the failure it wraps; AcceptanceService.setVariables
 * declares it.
 */
public class AcceptanceException extends Exception {

	private static final long serialVersionUID = 1L;

	public AcceptanceException(String message) {
		super(message);
	}

	public AcceptanceException(Throwable cause) {
		super(cause);
	}

}

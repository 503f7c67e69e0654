package com.valdador.pwfl.administration.user.security.exception;

/**
 * The user has assigned his password already; the link may not be used again.
 */
public class PasswordAlreadyAssignedException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordAlreadyAssignedException(String message) {
		super(message);
	}
}

package com.valdador.pwfl.administration.user.security.exception;

/**
 * The link to assign one's password has expired.
 */
public class SelfAssignPasswordLinkExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public SelfAssignPasswordLinkExpiredException(String message) {
		super(message);
	}
}

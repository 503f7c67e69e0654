package com.valdador.pwfl.administration.user.security.exception;

/**
 * The e-mail configuration is missing or incomplete.
 */
public class EmailConfigurationException extends RuntimeException {

	public EmailConfigurationException(String message) {
		super(message);
	}
}

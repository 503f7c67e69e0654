/*
 * An unchecked exception for a missing e-mail address, carrying a message.
 */
package com.valdador.pwfl.administration.user.security.exception;

public class MissingEmailAddressException extends RuntimeException {

	public MissingEmailAddressException(String message) {
		super(message);
	}
}

/*
 * Unchecked exception that carries a message together with its cause.
 */
package com.valdador.pwfl.administration.email;

public class EmailSendingException extends RuntimeException {

	public EmailSendingException(String message, Throwable cause) {
		super(message, cause);
	}
}

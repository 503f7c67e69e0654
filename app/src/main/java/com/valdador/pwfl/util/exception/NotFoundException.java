package com.valdador.pwfl.util.exception;

/**
 * A resource asked for that does not exist; RestExceptionHandler answers it with 404.
 */
public class NotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}

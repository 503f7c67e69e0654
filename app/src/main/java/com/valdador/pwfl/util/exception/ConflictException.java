package com.valdador.pwfl.util.exception;

/**
 * A change that conflicts with the data kept; RestExceptionHandler answers it with 409.
 */
public class ConflictException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConflictException(String message) {
		super(message);
	}
}

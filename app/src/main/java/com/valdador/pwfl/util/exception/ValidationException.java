package com.valdador.pwfl.util.exception;

import lombok.Getter;

/**
 * Input a controller refuses; RestExceptionHandler answers it with 400, its message and its error code.
 */
@Getter
public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public ValidationException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}

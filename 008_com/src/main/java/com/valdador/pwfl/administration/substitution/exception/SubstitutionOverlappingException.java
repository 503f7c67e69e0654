/*
 * Narrower substitution failure: handlers for SubstitutionException or ServiceException still
 * catch it, while callers can catch this type alone to handle it separately.
 */
package com.valdador.pwfl.administration.substitution.exception;

public class SubstitutionOverlappingException extends SubstitutionException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates the exception with neither message nor cause.
	 */
	public SubstitutionOverlappingException() {
	}
	
	public SubstitutionOverlappingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SubstitutionOverlappingException(String message) {
		super(message);
	}

	public SubstitutionOverlappingException(Throwable cause) {
		super(cause);
	}
}

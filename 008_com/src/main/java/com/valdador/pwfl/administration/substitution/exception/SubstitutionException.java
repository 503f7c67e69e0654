/*
 * Signals a failure in substitution handling; because it extends ServiceException, handlers for
 * that type also catch it, and each constructor forwards its arguments unchanged.
 */
package com.valdador.pwfl.administration.substitution.exception;

import com.valdador.pwfl.util.exception.ServiceException;

public class SubstitutionException extends ServiceException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves both message and cause unset.
	 */
	public SubstitutionException() {
	}
	
	public SubstitutionException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SubstitutionException(String message) {
		super(message);
	}

	public SubstitutionException(Throwable cause) {
		super(cause);
	}
}

/*
 * Checked exception that only carries another exception as its cause.
 */
package com.valdador.pwfl.form.exception;

public class CustomValidatorNotFoundException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public CustomValidatorNotFoundException(Exception ex) {
		super(ex);
	}
}

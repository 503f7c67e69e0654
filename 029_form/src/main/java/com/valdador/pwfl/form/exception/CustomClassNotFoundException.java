/*
 * Checked exception that carries another exception as its cause.
 */
package com.valdador.pwfl.form.exception;

public class CustomClassNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public CustomClassNotFoundException(Exception e) { 
		super(e); 
	}

}

/*
 * Checked exception, so callers must catch or declare it; each of its four constructors passes
 * whatever message and cause it receives straight to Exception, adding no state.
 */
package com.valdador.pwfl.administration.structure.exception;

public class OrganizationalUnitAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public OrganizationalUnitAlreadyExistException () {
		super();
	}

	public OrganizationalUnitAlreadyExistException (String message , Throwable cause) {
		super (message, cause);
	}

	public OrganizationalUnitAlreadyExistException (String message) {
		super (message);
	}

	public OrganizationalUnitAlreadyExistException (Throwable cause) {
		super (cause);
	}
	
}

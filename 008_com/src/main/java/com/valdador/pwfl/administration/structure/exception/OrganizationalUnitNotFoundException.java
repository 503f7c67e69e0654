/*
 * Checked exception carrying only an optional message and cause, both handed unchanged to
 * Exception; any caller of a method that throws it must catch or declare it.
 */
package com.valdador.pwfl.administration.structure.exception;

/**
 * Klasa <code>OrganizationalUnitNotFoundException</code> sygnalizuje, że strutktura organizacyjna
 * o zadanym identyfikatorze nie istnieje.
 */
public class OrganizationalUnitNotFoundException extends Exception {

	/**
	 * Kept fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public OrganizationalUnitNotFoundException() {
		super();
	}

	public OrganizationalUnitNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrganizationalUnitNotFoundException(String message) {
		super(message);
	}

	public OrganizationalUnitNotFoundException(Throwable cause) {
		super(cause);
	}

}

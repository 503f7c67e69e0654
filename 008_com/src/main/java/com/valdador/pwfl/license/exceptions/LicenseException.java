/*
 * Checked license error whose subclasses supply a translated message beside the plain one.
 */
package com.valdador.pwfl.license.exceptions;

public abstract class LicenseException extends Exception{
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
	
	public abstract String getMessageTranslated();
	
}

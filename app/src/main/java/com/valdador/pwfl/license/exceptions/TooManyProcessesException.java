package com.valdador.pwfl.license.exceptions;

/**
 * A package cannot be loaded: its loaded process definitions would exceed the number the licence in force allows. The message names the package and what the licence refused.
 */
public class TooManyProcessesException extends PackageLicenseException {

	private static final long serialVersionUID = 1L;

	public TooManyProcessesException(String message) {
		super(message);
	}
}

package com.valdador.pwfl.license.exceptions;

/**
 * A package cannot be loaded: its package defines processes that the licence in force does not name. The message names the package and what the licence refused.
 */
public class WrongProcessesException extends PackageLicenseException {

	private static final long serialVersionUID = 1L;

	public WrongProcessesException(String message) {
		super(message);
	}
}

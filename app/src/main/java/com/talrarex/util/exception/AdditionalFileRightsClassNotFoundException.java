package com.talrarex.util.exception;

/**
 * The class a process names to grant additional rights to files cannot be loaded.
 */
public class AdditionalFileRightsClassNotFoundException extends Exception {

	public AdditionalFileRightsClassNotFoundException(String className, Throwable cause) {
		super("Additional file rights class not found: " + className, cause);
	}

}

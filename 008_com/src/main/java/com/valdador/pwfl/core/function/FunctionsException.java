/*
 * Unchecked root for the function exceptions in this package; every shown function exception
 * extends it.
 */
package com.valdador.pwfl.core.function;

public class FunctionsException extends RuntimeException {
	
	public FunctionsException(String message) {
		super(message);
	}

	public FunctionsException(String message, Throwable cause) {
		super(message, cause);
	}

}

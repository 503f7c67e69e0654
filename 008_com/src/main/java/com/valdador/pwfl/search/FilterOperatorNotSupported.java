/*
 * Unchecked exception, so it can be thrown without being declared; the no-arg constructor leaves
 * both message and cause null.
 */
package com.valdador.pwfl.search;

public class FilterOperatorNotSupported extends RuntimeException {

	public FilterOperatorNotSupported() {
	}

	public FilterOperatorNotSupported(String message, Throwable cause) {
		super(message, cause);
	}

	public FilterOperatorNotSupported(String message) {
		super(message);
	}

	public FilterOperatorNotSupported(Throwable cause) {
		super(cause);
	}

}

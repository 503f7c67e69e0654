/*
 * Checked exception carrying only an optional message and an optional cause.
 */
package com.valdador.pwfl.archive.exception;

public class MissingDocIdsVariableException extends Exception {

	public MissingDocIdsVariableException() {
		super();
	}

	public MissingDocIdsVariableException(String string, Throwable t) {
		super(string, t);
	}

	public MissingDocIdsVariableException(String string) {
		super(string);
	}

	/**
	 * The message is taken from t.toString(), or is null when t is null.
	 */
	public MissingDocIdsVariableException(Throwable t) {
		super(t);
	}
}

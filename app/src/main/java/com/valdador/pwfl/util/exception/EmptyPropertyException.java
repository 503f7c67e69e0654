package com.valdador.pwfl.util.exception;

/**
 * Signals that a required property was left empty; property names it, the message is meant for the
 * user.
 */
public class EmptyPropertyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String property;

	public EmptyPropertyException(String property, String message) {
		super(message);
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}

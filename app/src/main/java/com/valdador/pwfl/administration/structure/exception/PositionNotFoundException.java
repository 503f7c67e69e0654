package com.valdador.pwfl.administration.structure.exception;

/**
 * Signals that no position has the given id or symbol.
 */
public class PositionNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public PositionNotFoundException() {
		super();
	}

	public PositionNotFoundException(String message) {
		super(message);
	}

	public PositionNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public PositionNotFoundException(Throwable cause) {
		super(cause);
	}
}

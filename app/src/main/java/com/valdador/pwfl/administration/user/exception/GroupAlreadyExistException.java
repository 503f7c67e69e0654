package com.valdador.pwfl.administration.user.exception;

/**
 * Signals that a user group with the given name exists already.
 */
public class GroupAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public GroupAlreadyExistException() {
		super();
	}

	public GroupAlreadyExistException(String message) {
		super(message);
	}

	public GroupAlreadyExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public GroupAlreadyExistException(Throwable cause) {
		super(cause);
	}
}

package com.valdador.pwfl.search;

/**
 * Signals a paging request that cannot be served, such as one without a sort property.
 */
public class PaginationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PaginationException() {
		super();
	}

	public PaginationException(String message) {
		super(message);
	}

	public PaginationException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaginationException(Throwable cause) {
		super(cause);
	}
}

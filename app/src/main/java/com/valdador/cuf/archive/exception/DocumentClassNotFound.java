package com.valdador.cuf.archive.exception;

/**
 * A document class asked for by its id that the archive does not hold.
 */
public class DocumentClassNotFound extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentClassNotFound(String message) {
		super(message);
	}

}

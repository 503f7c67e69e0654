package com.talrarex.database.documentViews.exception;

/** No document view has the id asked for. */
public class DocumentViewNotFoundException extends RuntimeException {

	public DocumentViewNotFoundException(String message) {
		super(message);
	}
}

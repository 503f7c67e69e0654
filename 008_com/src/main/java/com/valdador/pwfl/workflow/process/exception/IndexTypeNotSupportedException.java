/*
 * Unchecked exception for an index type the code does not handle; the String and IndexType
 * constructors put a fixed prefix before the argument, while the other constructors pass their
 * arguments unchanged.
 */
package com.valdador.pwfl.workflow.process.exception;

import com.valdador.pwfl.workflow.process.IndexType;

public class IndexTypeNotSupportedException extends RuntimeException {

	public IndexTypeNotSupportedException() {
		super();
	}

	public IndexTypeNotSupportedException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * The argument is treated as the offending type name, not a full message.
	 */
	public IndexTypeNotSupportedException(String message) {
		super("Nieznany typ indeksu: "+message);
	}

	public IndexTypeNotSupportedException(Throwable throwable) {
		super(throwable);
	}
	
	public IndexTypeNotSupportedException(IndexType type) {
		// String concatenation uses the type's toString, so a null type gives the prefix followed
		// by the text null.
		super("Nieznany typ indeksu: "+type);
	}

}

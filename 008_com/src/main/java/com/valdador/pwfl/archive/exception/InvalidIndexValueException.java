package com.valdador.pwfl.archive.exception;

import com.valdador.pwfl.archive.DocumentClassIndex;

/**
 * Exception should be thrown when one try to set an invalid index value.
 */
public class InvalidIndexValueException extends RuntimeException {	
	
	/**
	 * Appends the index id and the value to msg. The index must not be null, or building the
	 * message throws.
	 */
	public InvalidIndexValueException(String msg, Object value, DocumentClassIndex index) {
		super(msg + ". Indeks o id: " + index.getId() + ". Warto\u015b\u0107: " + value);
	}
}

/*
 * Subtype of SystemException that takes a message and, optionally, the cause behind it.
 */
package com.valdador.pwfl.component.exception;

import com.valdador.pwfl.SystemException;

public class InvalidComponentException extends SystemException {

	public InvalidComponentException(String msg) {
		super(msg);
	}

	public InvalidComponentException(String msg, Throwable cause) {
		super(msg, cause);
	}

}

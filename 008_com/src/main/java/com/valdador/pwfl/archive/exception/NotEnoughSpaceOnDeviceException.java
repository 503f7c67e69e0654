/*
 * Checked exception; its constructors differ only in which of message and cause they set.
 */
package com.valdador.pwfl.archive.exception;

public class NotEnoughSpaceOnDeviceException extends Exception {
	
	/**
	 * Message and cause both stay null.
	 */
	public NotEnoughSpaceOnDeviceException() {
		super();
	}

	public NotEnoughSpaceOnDeviceException(String string, Throwable t) {
		super(string, t);
	}

	public NotEnoughSpaceOnDeviceException(String string) {
		super(string);
	}

	public NotEnoughSpaceOnDeviceException(Throwable t) {
		super(t);
	}

	
}

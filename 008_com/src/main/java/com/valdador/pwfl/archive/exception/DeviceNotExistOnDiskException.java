/*
 * Checked exception, so any method that throws it must declare it and its callers must catch or
 * propagate it.
 */
package com.valdador.pwfl.archive.exception;

public class DeviceNotExistOnDiskException extends Exception {

	/**
	 * Leaves both message and cause null.
	 */
	public DeviceNotExistOnDiskException() {
		super();
	}

	public DeviceNotExistOnDiskException(String string, Throwable t) {
		super(string, t);
	}

	public DeviceNotExistOnDiskException(String string) {
		super(string);
	}

	public DeviceNotExistOnDiskException(Throwable t) {
		super(t);
	}
}

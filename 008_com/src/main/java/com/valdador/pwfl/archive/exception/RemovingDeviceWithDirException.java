/*
 * Checked exception that adds no fields, so catch clauses can tell it apart from other exceptions
 * only by its type.
 */
package com.valdador.pwfl.archive.exception;

public class RemovingDeviceWithDirException extends Exception {

	public RemovingDeviceWithDirException() {
		super();
	}

	public RemovingDeviceWithDirException(String string, Throwable t) {
		super(string, t);
	}

	public RemovingDeviceWithDirException(String string) {
		super(string);
	}

	public RemovingDeviceWithDirException(Throwable t) {
		super(t);
	}

}

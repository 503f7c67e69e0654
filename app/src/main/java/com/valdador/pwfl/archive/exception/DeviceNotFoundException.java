package com.valdador.pwfl.archive.exception;

/**
 * No storage device is found for the archive request.
 */
public class DeviceNotFoundException extends Exception {

	public DeviceNotFoundException(String message) {
		super(message);
	}
}

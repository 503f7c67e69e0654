package com.talrarex.util.virtualtables;

/**
 * A new object of a virtual table has an id that an object already has.
 */
public class MyIdExistsException extends RuntimeException {

	/**
	 * The id that already exists.
	 */
	public String objectId;

	public MyIdExistsException(String message) {
		super(message);
	}
}

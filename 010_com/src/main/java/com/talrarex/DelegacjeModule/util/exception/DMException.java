/*
 * A checked exception that carries only a message and no cause.
 */
package com.talrarex.DelegacjeModule.util.exception;

public class DMException extends Exception{

	private static final long serialVersionUID = 1L;

	public DMException(String msg) {
		super(msg);
	}

}

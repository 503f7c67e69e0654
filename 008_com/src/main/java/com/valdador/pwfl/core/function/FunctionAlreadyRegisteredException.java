/*
 * Unchecked error for registering a function again; the message embeds the function's toString.
 */
package com.valdador.pwfl.core.function;

public class FunctionAlreadyRegisteredException extends FunctionsException {

	public FunctionAlreadyRegisteredException(Function function) {
		super("Function [" + function + "] is already registered");
	}

}

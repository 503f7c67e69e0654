/*
 * Unchecked error raised when a lookup by name finds no registered function.
 */
package com.valdador.pwfl.core.function;

public class FunctionNotFoundException extends FunctionsException {

	public FunctionNotFoundException(String name) {
		super("Function [" + name + "] is not registrered.");
	}

}

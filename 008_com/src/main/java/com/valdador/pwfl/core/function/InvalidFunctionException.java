/*
 * Unchecked error naming a rejected function and the reason it failed validation.
 */
package com.valdador.pwfl.core.function;

public class InvalidFunctionException extends FunctionsException {

	public InvalidFunctionException(Function function, String message) {
		super("Function [" + function + "] is invalid: " + message);
	}

}

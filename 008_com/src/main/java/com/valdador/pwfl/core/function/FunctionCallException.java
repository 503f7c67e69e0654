/*
 * Unchecked error for a failed function invocation, with the message prefixed by the function's or
 * override's toString. The two-argument form delegates to the three-argument one with a null
 * cause.
 */
package com.valdador.pwfl.core.function;

public class FunctionCallException extends FunctionsException {

	public FunctionCallException(Function function, String message) {
		this(function, message, null);
	}

	public FunctionCallException(Function function, String message, Throwable cause) {
		super("Function " + function + " invocation exception: " + message, cause);
	}
	
	public FunctionCallException(FunctionOverride override, String message, Throwable cause) {
		super("Function " + override + " invocation exception: " + message, cause);
	}

}

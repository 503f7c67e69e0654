/*
 * Kind of FunctionCallException that ties a failure to either a Function or a FunctionOverride.
 */
package com.valdador.pwfl.component.exception;

import com.valdador.pwfl.core.function.Function;
import com.valdador.pwfl.core.function.FunctionCallException;
import com.valdador.pwfl.core.function.FunctionOverride;

public class ConditionException extends FunctionCallException {

	/**
	 * Passes a null cause up when only a message is known.
	 */
	public ConditionException(Function function, String message) {
		super(function, message, null);
	}

	public ConditionException(Function function, String message, Throwable cause) {
		super(function, message, cause);
	}

	/**
	 * Same as the Function form, but blames an override instead.
	 */
	public ConditionException(FunctionOverride override, String message, Throwable cause) {
		super(override, message, cause);
	}

}

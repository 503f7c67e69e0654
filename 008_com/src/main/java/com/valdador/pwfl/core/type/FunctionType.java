/*
 * Type whose values are stored function calls that are evaluated when needed. The evaluated type
 * is the override's return type, evaluation runs the call, and a string cannot be converted into
 * one.
 */
package com.valdador.pwfl.core.type;

import com.valdador.pwfl.core.function.FunctionCall;

public class FunctionType extends TypeBase<FunctionCall> implements EvaluableType<FunctionCall> {

	public static final FunctionType INSTANCE = new FunctionType();

	private FunctionType() {
		super(FunctionCall.class, null);
	}

	@Override
	public String name() {
		return "function";
	}

	@Override
	public Type<?> evaluatedType(FunctionCall value) {
		return value.getReturnType();
	}

	@Override
	public <V> V evaluate(FunctionCall value) {
		return value.call();
	}

	@Override
	public FunctionCall convert(String value) throws IllegalArgumentException {
		throw new IllegalArgumentException("You cannot convert String to Function!");
		
	}

}

/*
 * Declares a named function that holds several overrides, each with its own parameter and return
 * types. Callers choose an override either by declared parameter types or by the argument values,
 * with or without a required return type, and the call methods come in the same shapes.
 */
package com.valdador.pwfl.core.function;

import com.valdador.pwfl.core.type.Type;

import java.util.List;

public interface Function {

	String getName();

	List<FunctionOverride> getOverrides();

	FunctionOverride getOverride(Type<?>... parameterTypes);

	FunctionOverride getOverride(Type<?> returnType, Type<?>... parameterTypes);

	FunctionOverride getOverride(Object... args);

	FunctionOverride getOverride(Type<?> returnType, Object... args);

	void addOverride(FunctionOverride override);

	<T> T call(Object... args) throws FunctionCallException;

	<T> T call(Type<?> returnType, Object... args) throws FunctionCallException;

	<T> T call(List<Type<?>> parameterTypes, Object... args) throws FunctionCallException;

	<T> T call(Type<?> returnType, List<Type<?>> parameterTypes, Object... args) throws FunctionCallException;

	/**
	 * Where a function may run: on the server, in the browser, or both.
	 */
	public enum FunctionAccessibility {
		SERVER, BROWSER, ALL
	}

}

/*
 * Describes one signature of a function: its parameters and their types, its return type, where it
 * may run, its deprecation details and replacement, and how to invoke it with arguments.
 */
package com.valdador.pwfl.core.function;

import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.core.type.Type;

import java.util.List;

public interface FunctionOverride {

	String getName();

	String getDescription();

	Function getFunction();

	List<ParameterDefinition<?>> getParameters();

	boolean isContext();

	Function.FunctionAccessibility getAccessibility();

	Type<?>[] getParameterTypes();

	Type<?> getReturnType();

	<T> T call(Object... args) throws FunctionCallException;

	boolean isDeprecated();

	String getReplacement();

	String getDeprecationDescription();

}

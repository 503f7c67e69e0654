/*
 * Contract for a name-keyed store of Function objects: register, unregister, list, look up by name
 * and check presence.
 */
package com.valdador.pwfl.core.function;

import com.google.common.collect.Multimap;
import com.valdador.pwfl.component.ComponentDiscovery;
import com.valdador.pwfl.component.support.InstanceFactory;

import java.util.List;

public interface FunctionRegistry {

	/**
	 * Both declared exceptions are unchecked, so the throws clause documents outcomes but does not
	 * force callers to catch them.
	 */
	void registerFunction(Function function) throws FunctionAlreadyRegisteredException, InvalidFunctionException;

	void unregisterFunction(Function function);

	/**
	 * Bulk registration driven by a discovery and an instance factory; the result groups
	 * registered functions under a Class key.
	 */
	Multimap<Class<?>, Function> registerFunctions(ComponentDiscovery discovery, InstanceFactory instanceFactory);

	List<Function> getFunctions();

	Function getFunction(String name) throws FunctionNotFoundException;

	boolean isRegistered(String name);

}

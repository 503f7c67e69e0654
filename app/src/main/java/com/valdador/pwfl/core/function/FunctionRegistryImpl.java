/*
 * Keeps the program's functions in one map keyed by function name and guards it with this object's
 * monitor. Functions arrive singly through registerFunction or in bulk from component discovery,
 * where each discovered class that implements Function is instantiated and registered in turn.
 * Lookups either fetch one function by name, failing when it is absent, or copy out all of them.
 */
package com.valdador.pwfl.core.function;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.valdador.pwfl.component.ComponentDiscovery;
import com.valdador.pwfl.component.support.InstanceFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The functions the program knows, each once by its name; a discovered component that is a
 * function is registered as one.
 */
@Component
public class FunctionRegistryImpl implements FunctionRegistry {

	/**
	 * LinkedHashMap keeps insertion order, so getFunctions lists functions in the order they were
	 * registered.
	 */
	private final Map<String, Function> functions = new LinkedHashMap<>();

	@Override
	public synchronized void registerFunction(Function function) throws FunctionAlreadyRegisteredException, InvalidFunctionException {
		// A null or blank name is refused; a name of only spaces fails isBlank too.
		if (function.getName() == null || function.getName().isBlank()) {
			throw new InvalidFunctionException(function, "A function needs a name");
		}
		// A taken name is refused rather than replaced, so the old function has to be unregistered
		// first.
		if (functions.containsKey(function.getName())) {
			throw new FunctionAlreadyRegisteredException(function);
		}
		functions.put(function.getName(), function);
	}

	@Override
	public synchronized void unregisterFunction(Function function) {
		// The two-argument remove drops the entry only while the name still maps to a function
		// equal to this one, so a different function under that name stays.
		functions.remove(function.getName(), function);
	}

	@Override
	public Multimap<Class<?>, Function> registerFunctions(ComponentDiscovery discovery, InstanceFactory instanceFactory) {
		// Not synchronized itself; each registerFunction call locks separately, so the batch is
		// not atomic, and if one class throws, those before it stay registered.
		Multimap<Class<?>, Function> registered = ArrayListMultimap.create();
		for (Class<?> componentClass : discovery.discoverComponentsClasses()) {
			if (Function.class.isAssignableFrom(componentClass)) {
				Function function = (Function) instanceFactory.createInstance(componentClass);
				registerFunction(function);
				registered.put(componentClass, function);
			}
		}
		return registered;
	}

	@Override
	public synchronized List<Function> getFunctions() {
		// Returns a copy, so callers can iterate it while others register or unregister.
		return new ArrayList<>(functions.values());
	}

	@Override
	public synchronized Function getFunction(String name) throws FunctionNotFoundException {
		Function function = functions.get(name);
		if (function == null) {
			throw new FunctionNotFoundException(name);
		}
		return function;
	}

	@Override
	public synchronized boolean isRegistered(String name) {
		return functions.containsKey(name);
	}
}

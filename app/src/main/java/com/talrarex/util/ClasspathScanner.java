package com.talrarex.util;

import java.util.List;
import java.util.stream.Collectors;

import org.reflections.Reflections;

/**
 * Finds the program's classes (packages com.talrarex and com.valdador) on the classpath.
 */
public final class ClasspathScanner {

	private ClasspathScanner() {
	}

	/** The concrete classes that implement the interface. */
	public static <T> List<Class<? extends T>> getAllClassesWithInterface(Class<T> type) {
		return new Reflections("com.talrarex", "com.valdador").getSubTypesOf(type).stream()
				.filter(c -> !c.isInterface() && !java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
				.collect(Collectors.toList());
	}
}

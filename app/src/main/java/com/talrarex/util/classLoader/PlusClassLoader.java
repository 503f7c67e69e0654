package com.talrarex.util.classLoader;

/**
 * Loads a class that a setting names (a client's extension) from the program's class path.
 */
public class PlusClassLoader {

	@SuppressWarnings("unchecked")
	public <T> Class<T> loadClass(String className) throws ClassNotFoundException {
		return (Class<T>) Class.forName(className, true, Thread.currentThread().getContextClassLoader());
	}

}

package com.valdador.pwfl.core.context;

/**
 * Context. Holds state of system for current thread.
 * 
 * 
 */
public interface Context {

	/**
	 * Returns name of context.
	 * 
	 * @return name of the context
	 */
	String name();

}

package com.valdador.pwfl.core.context;

/**
 * Action to be executed in some context.
 * 
 * 
 */
public interface InContext<T extends Context> {

	/**
	 * Receives exactly the context instance that ContextHolder activated for this call.
	 */
	void doInContext(T context);

}

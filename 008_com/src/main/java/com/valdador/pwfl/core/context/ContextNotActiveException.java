package com.valdador.pwfl.core.context;

/**
 * Exception, that is thrown when context is not active and we are trying to use it.
 * 
 *
 */
public class ContextNotActiveException extends RuntimeException {

	/**
	 * Exception constructor.
	 * 
	 * @param contextName
	 *            Name of context
	 */
	public ContextNotActiveException(String contextName) {
		// The name is the one given to the ContextHolder.
		super("Context [" + contextName + "] is not active");
	}

}

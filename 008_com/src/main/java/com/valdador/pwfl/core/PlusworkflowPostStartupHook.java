package com.valdador.pwfl.core;

/**
 * Startup callback. PlusworkflowPostStartupHookAdapter supplies a default order.
 */
public interface PlusworkflowPostStartupHook {
	
	/**
	 * This method will be called after Spring startup process, so you are able to use all Spring services.  
	 */
	public void postStartup();
	
}

package com.valdador.pwfl.core;

/**
 * Startup callback. PlusworkflowPostOsgiStartupHookAdapter supplies a default order.
 */
public interface PlusworkflowPostOsgiStartupHook {
	
	/**
	 * This method will be called after OSGi starting process is finished, so you are able to use OSGi services.  
	 */
	public void postOsgiStartup();
	
}

package com.valdador.pwfl.core;

import org.springframework.core.Ordered;

public abstract class PlusworkflowPostOsgiStartupHookAdapter implements PlusworkflowPostOsgiStartupHook, Ordered {

	/**
	 * By default is configured on lowest order, so is executed as last.
	 */
	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	};
	
	/**
	 * Does nothing by default, so subclasses override only what they need.
	 */
	@Override
	public void postOsgiStartup() {}

}

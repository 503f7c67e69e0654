package com.valdador.pwfl.core;

import org.springframework.core.Ordered;

public abstract class PlusworkflowPostStartupHookAdapter implements PlusworkflowPostStartupHook, Ordered {

	/**
	 * By default is configured on lowest order, so is executed as last.
	 */
	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Does nothing by default, so subclasses may override only getOrder.
	 */
	@Override
	public void postStartup() {}
	
}

/*
 * Base class whose startup does nothing and whose order is Integer.MAX_VALUE, the lowest Spring
 * priority.
 */
package com.valdador.pwfl.core;

import org.springframework.core.Ordered;

public abstract class PlusworkflowStartupHookAdapter implements PlusworkflowStartupHook, Ordered {

	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void startup() {
	}

}

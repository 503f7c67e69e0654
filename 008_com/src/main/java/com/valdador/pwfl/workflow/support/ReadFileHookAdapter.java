/*
 * Base class for ReadFileHook implementations that gives them Spring's lowest precedence unless
 * getOrder is overridden.
 */
package com.valdador.pwfl.workflow.support;

import org.springframework.core.Ordered;

public abstract class ReadFileHookAdapter implements ReadFileHook, Ordered {
	
	@Override
	public int getOrder() {
		return Ordered.LOWEST_PRECEDENCE;
	}
	
}

/*
 * Holds only a type and stands for a null value of that type in InstanceBinder.
 */
package com.valdador.pwfl.component.support;

public class EmptyInstance {

	private Class<?> type;

	public EmptyInstance(Class<?> type) {
		this.type = type;
	}

	public Class<?> getType() {
		return this.type;
	}

}

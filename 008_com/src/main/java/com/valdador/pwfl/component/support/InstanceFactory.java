/*
 * Hides how an object of a given class is created from the code that asks for it.
 */
package com.valdador.pwfl.component.support;

public interface InstanceFactory {

	public <T> T createInstance(Class<T> clazz);

}

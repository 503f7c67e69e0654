/*
 * Creates an object of the given class through Spring's BeanUtils, which uses the class's
 * no-argument constructor.
 */
package com.valdador.pwfl.component.support;

import org.springframework.beans.BeanUtils;

public class DefaultInstanceFactory implements InstanceFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valdador.pwfl.component.support.InstanceFactory#createInstance(java.lang.Class)
	 */
	@Override
	public <T> T createInstance(Class<T> clazz) {
		return BeanUtils.instantiate(clazz);
	}

}

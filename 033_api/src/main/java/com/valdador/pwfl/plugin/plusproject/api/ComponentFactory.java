/*
 * Creates IdGeneratorServiceImpl directly, so its custom generators stay empty until
 * afterPropertiesSet is called.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public class ComponentFactory {

	public static IdGeneratorServiceImpl createIdGenerator() {
		return new IdGeneratorServiceImpl();
	}
	
}

/*
 * Named ID generator; IdGeneratorServiceImpl finds implementations by classpath scan and keys them
 * by class name, not by getName.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public interface CustomItemIdGenerator extends ItemIdGenerator {
	
	public String getName();
}

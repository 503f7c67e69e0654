/*
 * ID generator that also exposes the custom generators it can delegate to.
 */
package com.valdador.pwfl.plugin.plusproject.api;

import java.util.Collection;

public interface IdGeneratorService extends ItemIdGenerator {

	public Collection<CustomItemIdGenerator> getCustomGenerators(); 
	
}

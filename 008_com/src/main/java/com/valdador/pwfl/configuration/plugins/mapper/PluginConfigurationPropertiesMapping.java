/*
 * Maps the values of one named property in both directions through a list of base/new-unique
 * pairs. Each lookup scans the list in order and returns the first match as an Optional, which is
 * empty when nothing matches.
 */
package com.valdador.pwfl.configuration.plugins.mapper;

import java.util.List;
import java.util.Optional;

import lombok.Getter;

public class PluginConfigurationPropertiesMapping {

	@Getter
	private final String propertyName;
	private final List<PluginConfigurationPropertiesMap> mapping;
	
	public PluginConfigurationPropertiesMapping(String propertyName, List<PluginConfigurationPropertiesMap> mapping) {
		this.propertyName = propertyName;
		this.mapping = mapping;
	}
	
	/**
	 * When base values repeat, the earliest pair wins: with (a,x) then (a,y), "a" maps to x.
	 */
	public Optional<String> getMappedValue(String baseValue){
		Optional<PluginConfigurationPropertiesMap> valueMapping = mapping.stream()
																		 .filter(pm -> pm.getBaseValue().equals(baseValue))
																		 .findFirst();
		return valueMapping.map(PluginConfigurationPropertiesMap::getNewUniqueValue);
	}
	
	/**
	 * Works as the reverse lookup, matching on the new unique value, and the first match also wins
	 * here.
	 */
	public Optional<String> getBaseValue(String mappedValue){
		Optional<PluginConfigurationPropertiesMap> valueMapping = mapping.stream()
																		 .filter(pm -> pm.getNewUniqueValue().equals(mappedValue))
																		 .findFirst();
		return valueMapping.map(PluginConfigurationPropertiesMap::getBaseValue);
	}
	
}

/*
 * Pairs a base property value with a new unique value; Lombok derives equality, hash code and
 * string form from both fields.
 */
package com.valdador.pwfl.configuration.plugins.mapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class PluginConfigurationPropertiesMap {

	public static String PROPERTY_VALUE_SEPARATOR = "&;";
	private final String baseValue;
	private final String newUniqueValue;
	
}

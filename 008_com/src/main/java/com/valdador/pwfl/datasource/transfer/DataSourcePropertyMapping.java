/*
 * Describes one property's mapping: its value translations and an optional default value.
 */
package com.valdador.pwfl.datasource.transfer;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataSourcePropertyMapping {

	private String propertyName;
	/**
	 * Pairs of a base value and the new value it maps to.
	 */
	private List<DataSourcePropertyMappingValue> values;
	/**
	 * Flag paired with defaultValue below; the class only stores both values.
	 */
	private boolean setDefaultValueOnImport;
	private Object defaultValue;

}

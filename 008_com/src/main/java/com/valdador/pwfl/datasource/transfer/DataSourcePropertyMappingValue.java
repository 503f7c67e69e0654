/*
 * Pairs a base value with the new value it maps to; both are Object, so any type fits.
 */
package com.valdador.pwfl.datasource.transfer;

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
public class DataSourcePropertyMappingValue {

	private Object baseValue;
	private Object newValue;

}

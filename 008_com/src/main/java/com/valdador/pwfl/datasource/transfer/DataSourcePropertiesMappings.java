/*
 * Groups property mappings under one data source type string; Lombok generates accessors, a
 * builder and both constructors.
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
public class DataSourcePropertiesMappings {

	/**
	 * Type key that these mappings apply to.
	 */
	private String dataSourceType;
	private List<DataSourcePropertyMapping> mappings;
	
}

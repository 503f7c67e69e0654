/*
 * Holds one variable setting of a view, all as strings: name, two values, sort type, position, and
 * flags for active, uppercase, search mode and filters.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationDtoViewVariable extends ConfigurationDtoConfigObject {

	private String name;
	private String value;
	private String value2;
	private String sortType;
	private String position;
	private String active;
	private String uppercase;
	private String searchMode;
	private String showFilter;
	private String disableFilter;
}

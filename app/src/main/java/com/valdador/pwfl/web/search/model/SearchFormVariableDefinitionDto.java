package com.valdador.pwfl.web.search.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A variable of a process definition that the search form offers: its id, translated name and type, and whether it
 * holds an array.
 */
@Getter
@AllArgsConstructor
public class SearchFormVariableDefinitionDto {
	private final String id;
	private final String name;
	private final String type;
	private final Boolean isArray;
}

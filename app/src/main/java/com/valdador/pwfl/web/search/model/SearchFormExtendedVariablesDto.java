package com.valdador.pwfl.web.search.model;

import java.util.List;

/**
 * A process definition's variables for the search form: the plain ones, the global tables with their column variables,
 * and the array variables that are no table's column.
 */
public record SearchFormExtendedVariablesDto(List<SearchFormVariableDefinitionDto> variables, List<SearchFormTableDto> tables,
		List<SearchFormVariableDefinitionDto> arrayVariables) {
}

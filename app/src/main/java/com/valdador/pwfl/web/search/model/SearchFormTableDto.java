package com.valdador.pwfl.web.search.model;

import java.util.List;

/**
 * A global table of a process definition in the search form, with the variables that are its columns.
 */
public record SearchFormTableDto(String tableId, String tableName, List<SearchFormVariableDefinitionDto> columns) {
}

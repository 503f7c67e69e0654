package com.valdador.pwfl.web.dto.workflow.search;

import com.valdador.pwfl.search.results.AdvanceSearchVariableType;

import lombok.Value;

/** A column of the search's results: its id, its header, how it shows its value, whether it holds a table variable, its value type. */
@Value
public class AdvanceSearchResultColumnDto {
    String id;
    String columnHeader;
    AdvanceSearchVariableType variableExtendedType;
    boolean tableVariable;
    String variableType;
}

package com.valdador.pwfl.web.search.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** The process definition of the advanced search form and the variables searched in it. */
@Data
public class ProcessVariablesSearchModelDto {
    private String processDefinitionId;
    private List<VariableSearchModelDto> variables = new ArrayList<>();
    private boolean showResultsInOneRow;
}

/*
 * Dumps all process variables as numbered lines of ID, name and data type, or a fixed message when
 * the map has none.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;

public class GetAllVariablesTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "get_all_variables",
            "Returns all variables currently on the process map. Can return a lot of data; prefer check_variables_exist_by_variableName when looking for specific variables.",
            "To get all variables write {}.",
            GetAllVariablesTool.class
    );

    @JsonCreator
    public GetAllVariablesTool() {
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        var process = toolContext.getProcess();
        // Having no variables is a successful call, so the agent gets this message instead of an
        // error.
        if(process.getVariables().isEmpty()) {
            return new ToolResult(true, "No variables have been added yet on the process map.");
        }

        String formattedData = "";
        int i = 1;
        for (var variable : process.getVariables()) {
            // A newline goes before every line but the first, so two variables give 1. variableId:
            // ... on one line and 2. variableId: ... on the next, with no trailing newline.
            formattedData += (formattedData.isEmpty() ? "" : "\n") + i + ". variableId: " + variable.getId() + ", variableName: " + variable.getName() + ", variableType: " + variable.getType();
            i++;
        }

        return new ToolResult(true, "Successfully retrieved all variables on the process map:\n" + formattedData);
    }
}

package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.Variable;

public class GetAllVariablesTool implements Tool {
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "get_all_variables",
            "Returns all variables that are currently added to the process map. Variables are used solely for storing data and displaying it on a form. Returns the variables in the following format: { \"variables\": [ { \"variableId\": \"<id>\", \"variableName\": \"<name>\", \"variableType\": \"<type>\" } ] }. Before using this tool, make sure that you really need to use it. This tool can return a lot of data and it can be difficult to read. If user query is not related to all variables, use check_variables_exist_by_variableName tool instead.\n",
            "To get all variables write {}.",
            GetAllVariablesTool.class
    );

    /**
     * The no-argument creator lets Jackson build the tool from the empty payload "{}".
     */
    @JsonCreator
    public GetAllVariablesTool() {
    }

    /**
     * Executes the tool and returns all variables as a numbered list, one variable per line.
     *
     * @param toolContext the tool context containing the process and other relevant context
     * @return a ToolResult with true and the formatted list of variables,
     * or a message that no variables have been added yet.
     */
    @Override
    public ToolResult execute(ToolContext toolContext) {
        Process process = toolContext.getProcess();

        // An empty variable list is reported as success, so "nothing added yet" is not mistaken
        // for a failure.
        if (process.getVariables().isEmpty()) {
            return new ToolResult(true, "No variables have been added yet on the process map.");
        }

        String formattedData = "";
        int index = 1;
        // Numbering starts at 1 and follows the order of getVariables. For example, two variables
        // give "1. variableId: a, ..." and "2. variableId: b, ..." on separate lines, with no
        // trailing newline.
        for (Variable variable : process.getVariables()) {
            if (!formattedData.isEmpty()) {
                formattedData += "\n";
            }
            formattedData += index + ". variableId: " + variable.getId() + ", variableName: " + variable.getName() + ", variableType: " + variable.getType();
            index++;
        }

        return new ToolResult(true, "Successfully retrieved all variables on the process map:\n" + formattedData);
    }
}

/*
 * Reports the id and name of the process held by the tool context as a single line of text. Each
 * value that is null or blank is left out. The process is only read, and the result is marked as a
 * success on both return paths.
 */
package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.workflow.process.map.Process;

import java.util.ArrayList;
import java.util.List;

public class GetProcessNameTool implements Tool {
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "get_process_name",
            "Gets information about the process. Returns the processId and processName in the following format: { \"processId\": \"<id>\", \"processName\": \"<name>\" }",
            "To get process info write {}.",
            GetProcessNameTool.class
    );

    @JsonCreator
    public GetProcessNameTool(){
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        Process process = toolContext.getProcess();
        String processId = process.getId();
        String processName = process.getName();
        // When both the id and the name are missing, the method returns a success with a notice
        // instead of an empty info list, so the caller is not told of a failure.
        if ((processId == null || processId.isBlank()) && (processName == null || processName.isBlank())) {
            return new ToolResult(true, "Process info is not set.");
        }

        List<String> info = new ArrayList<>();
        if (processId != null && !processId.isBlank()) {
            info.add("processId: " + processId);
        }
        if (processName != null && !processName.isBlank()) {
            info.add("processName: " + processName);
        }
        // For example, id "invoice" with a blank name gives "Successfully retrieved process info:
        // processId: invoice". When both are set, they are joined with ", ", id first.
        return new ToolResult(true, "Successfully retrieved process info: " + String.join(", ", info));
    }
}

/*
 * Reports the process ID and name held in the tool context, including only the fields that are
 * non-null and not blank.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;

import java.util.ArrayList;
import java.util.List;

public class GetProcessNameTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "get_process_info",
            "Returns the current process details (processId and processName).",
            "To get process info write {}.",
            GetProcessNameTool.class
    );

    @JsonCreator
    public GetProcessNameTool() {
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        var process = toolContext.getProcess();
        String processId = process.getId();
        String processName = process.getName();

        // Only when both fields are null or blank does the call report the info as unset, and even
        // then the result counts as success.
        if ((processId == null || processId.isBlank()) && (processName == null || processName.isBlank())) {
            return new ToolResult(true, "Process info is not set.");
        }

        List<String> info = new ArrayList<>();
        // Each field is checked on its own, so a process with a name but a blank ID yields
        // Successfully retrieved process info: processName: Invoice.
        if (processId != null && !processId.isBlank()) {
            info.add("processId: " + processId);
        }
        if (processName != null && !processName.isBlank()) {
            info.add("processName: " + processName);
        }

        return new ToolResult(true, "Successfully retrieved process info: " + String.join(", ", info));
    }
}

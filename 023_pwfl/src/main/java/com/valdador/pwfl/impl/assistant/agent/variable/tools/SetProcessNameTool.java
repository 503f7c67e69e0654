/*
 * Sets the process map's name from the agent's payload and derives the process ID from that name
 * with IdNormalizer. The status update is sent first, then the payload is validated. Only a
 * non-blank name changes the process held in the tool context.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.MessageHelper;

public class SetProcessNameTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "set_process_name",
            "Sets the name of the process map and generates a unique processId based on the name. Returns confirmation with the updated process name and generated processId.",
            "To set the process name write { \"processName\": \"<name>\" }. Provide the process name in nominative case, e.g. 'Invoice process'. The processId is generated automatically based on the processName.",
            SetProcessNameTool.class,
            """
            {
              "type": "object",
              "properties": {
                "processName": {
                  "type": "string",
                  "description": "The process name. Provide name in nominative case, e.g. 'Invoice process'."
                }
              },
              "required": [
                "processName"
              ],
              "additionalProperties": false
            }
            """
    );

    /**
     * Name exactly as sent by the agent; it is stored unchanged as the process name, while only
     * the ID is normalized.
     */
    private final String processName;

    @JsonCreator
    public SetProcessNameTool(@JsonProperty("processName") String processName) {
        this.processName = processName;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // The status message is sent before validation, so a request with a missing name still
        // produces it.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Ustawianie_nazwy_procesu", toolContext.getLocale()));

        if (processName == null || processName.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting \"processName\".");
        }

        var process = toolContext.getProcess();
        // 16 is passed as the length argument, the same limit UpdateActivityTool keeps when it
        // appends counters to activity IDs; no uniqueness check is done here.
        String processId = IdNormalizer.normalize(processName, 16);
        // Both fields are overwritten in place on the process object from the context, and the
        // previous ID is discarded.
        process.setId(processId);
        process.setName(processName);

        return new ToolResult(true, "ProcessName set to: '" + processName + "' and processId generated: '" + processId + "'.");
    }

    public String getProcessName() {
        return processName;
    }
}

package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.util.MessageHelper;
import com.valdador.pwfl.workflow.process.map.Process;

import java.text.Normalizer;

public class SetProcessNameTool implements Tool {
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "set_process_name",
            "Sets the name of the process map and generates a unique processId based on the name. Returns the updated process name and id in the following format: { \"processName\": \"<name>\", \"processId\": \"<id>\" }",
            "To set the process name write { \"processName\": \"<name>\". } \nPayload of the process name MUST be in the nominative case, for example: Invoice process, Requisition process, Outgoing correspondence process. The processId is generated automatically based on the processName.",
            SetProcessNameTool.class
    );

    private final String processName;

    @JsonCreator
    public SetProcessNameTool(@JsonProperty("processName") String processName) {
        this.processName = processName;
    }

    /**
     * Executes the tool, setting the process name and generating a processId.
     * <p>
     * The execution process:
     * 1. Validates input parameters (`processName` is required).
     * 2. Retrieves the target process from the tool context.
     * 3. Generates a processId from the process name (at most 16 characters).
     * 4. Sets both the process name and generated id on the process.
     *
     * @param toolContext the tool context containing access to the process
     * @return a ToolResult indicating success or failure
     */
    @Override
    public ToolResult execute(ToolContext toolContext) {
        toolContext.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage(
                        "Ustawianie_nazwy_procesu",
                        toolContext.getLocale()
                )
        );

        if (processName == null || processName.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting \"processName\".");
        }

        Process process = toolContext.getProcess();

        // The order of steps matters. Lowercasing must come before the final filter or capitals
        // would be dropped, and whitespace becomes "_" before the filter so words stay apart. NFD
        // splits accented letters into a base letter plus a combining mark, which is then
        // stripped, so "Księgowanie Faktur" gives "ksiegowanie_faktur". Letters with no
        // decomposition, such as "ł", are removed entirely, so "Obsługa" becomes "obsuga".
        String processId = Normalizer.normalize(processName, Normalizer.Form.NFD)
                .toLowerCase()
                .replaceAll("[\\u0300-\\u036f]", "")
                .replaceAll("\\s+", "_")
                .replaceAll("[^a-z0-9_]", "");

        // For example, "ksiegowanie_faktur" (18 characters) becomes "ksiegowanie_fakt". No
        // collision check is made, so the id depends only on the name.
        if (processId.length() > 16) {
            processId = processId.substring(0, 16);
        }

        // Id and name are set together and only after validation, so a rejected payload leaves
        // both unchanged.
        process.setId(processId);
        process.setName(processName);

        return new ToolResult(true, "ProcessName set to: '" + processName + "' and processId generated: '" + processId + "'.");
    }

    public String getProcessName() {
        return processName;
    }
}

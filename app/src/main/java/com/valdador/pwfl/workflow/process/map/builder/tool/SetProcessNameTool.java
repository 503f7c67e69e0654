/*
 * Declares the setProcessName function for the plan with one required string parameter,
 * processName.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool;

import com.valdador.pwfl.workflow.process.map.builder.tool.definition.InputSchema;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.ToolDefinition;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.TypesFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan's setProcessName function, ProcessMapBuilder.setProcessName: Sets the name of the process.
 */
public class SetProcessNameTool extends WorkflowTool {

    @Override
    public ToolDefinition getToolDefinition() {
        TypesFactory typesFactory = new TypesFactory();
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("processName", typesFactory.produceStringType());
        // The required list names the only parameter, so a call without processName does not
        // satisfy the schema.
        return new ToolDefinition("setProcessName", "Sets the name of the process.",
                InputSchema.builder().parameters(parameters).required(List.of("processName")).build());
    }
}

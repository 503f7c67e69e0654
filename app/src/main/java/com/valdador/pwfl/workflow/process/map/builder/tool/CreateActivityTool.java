/*
 * Describes the createActivity function to the plan as a tool definition: a name, a description,
 * and an input schema with two string parameters, both required.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool;

import com.valdador.pwfl.workflow.process.map.builder.tool.definition.InputSchema;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.ToolDefinition;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.TypesFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan's createActivity function, ProcessMapBuilder.createActivity: Creates an activity of the process.
 */
public class CreateActivityTool extends WorkflowTool {

    @Override
    public ToolDefinition getToolDefinition() {
        TypesFactory typesFactory = new TypesFactory();
        // A LinkedHashMap keeps insertion order, so the map iterates activityId before
        // activityName.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("activityId", typesFactory.produceStringType());
        parameters.put("activityName", typesFactory.produceStringType());
        return new ToolDefinition("createActivity", "Creates an activity of the process.",
                InputSchema.builder().parameters(parameters).required(List.of("activityId", "activityName")).build());
    }
}

/*
 * Declares the createDirectTransition function for the plan with two required string parameters,
 * the origin and the target activity ids. The schema offers no parameter for a condition.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool;

import com.valdador.pwfl.workflow.process.map.builder.tool.definition.InputSchema;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.ToolDefinition;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.TypesFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan's createDirectTransition function, ProcessMapBuilder.createDirectTransition: Creates a direct transition from one activity to another.
 */
public class CreateTransitionTool extends WorkflowTool {

    @Override
    public ToolDefinition getToolDefinition() {
        TypesFactory typesFactory = new TypesFactory();
        // Insertion order is kept, so originId comes before targetId when the parameters are
        // iterated.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("originId", typesFactory.produceStringType());
        parameters.put("targetId", typesFactory.produceStringType());
        // Both ids are required, since a transition needs a source and a target.
        return new ToolDefinition("createDirectTransition", "Creates a direct transition from one activity to another.",
                InputSchema.builder().parameters(parameters).required(List.of("originId", "targetId")).build());
    }
}

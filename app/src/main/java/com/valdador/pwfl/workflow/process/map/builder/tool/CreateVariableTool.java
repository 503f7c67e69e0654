/*
 * Declares the createVariable function for the plan with three required parameters: two strings
 * and an enum whose allowed values are read from VariableType each time the definition is built.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool;

import com.valdador.pwfl.workflow.process.map.VariableType;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.InputSchema;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.ToolDefinition;
import com.valdador.pwfl.workflow.process.map.builder.tool.definition.TypesFactory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan's createVariable function, ProcessMapBuilder.createVariable: Creates a variable of the process.
 */
public class CreateVariableTool extends WorkflowTool {

    @Override
    public ToolDefinition getToolDefinition() {
        TypesFactory typesFactory = new TypesFactory();
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("variableId", typesFactory.produceStringType());
        parameters.put("variableKey", typesFactory.produceStringType());
        // The allowed values are the constant names of VariableType in declaration order, so a
        // constant added to the enum widens the schema without any change here.
        parameters.put("variableType", typesFactory.produceEnumType(Arrays.stream(VariableType.values()).map(Enum::name).toList()));
        return new ToolDefinition("createVariable", "Creates a variable of the process.",
                InputSchema.builder().parameters(parameters).required(List.of("variableId", "variableKey", "variableType")).build());
    }
}

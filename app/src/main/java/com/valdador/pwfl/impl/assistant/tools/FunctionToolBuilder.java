package com.valdador.pwfl.impl.assistant.tools;

import com.valdador.pwfl.prompting.LlmFunctionTool;

import java.util.List;

/**
 * Turns the tool definitions of an agent into the function tools sent to the LLM. A tool that takes
 * no payload gets an empty object schema; the instruction follows the description.
 */
public final class FunctionToolBuilder {

    private static final String NO_PARAMETERS = "{\"type\": \"object\", \"properties\": {}, \"additionalProperties\": false}";

    private FunctionToolBuilder() {
    }

    public static List<LlmFunctionTool> build(List<ToolDefinition> toolDefinitions) {
        return toolDefinitions.stream()
                .map(definition -> new LlmFunctionTool(
                        definition.getName(),
                        definition.getInstruction() != null
                                ? definition.getDescription() + "\n" + definition.getInstruction()
                                : definition.getDescription(),
                        definition.getJsonSchema() != null ? definition.getJsonSchema() : NO_PARAMETERS))
                .toList();
    }
}

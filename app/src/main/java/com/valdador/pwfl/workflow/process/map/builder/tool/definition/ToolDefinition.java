package com.valdador.pwfl.workflow.process.map.builder.tool.definition;

/**
 * A function the process map plan may call, as the prompt lists it: its name, what it does and its
 * parameters.
 */
public record ToolDefinition(String name, String description, InputSchema inputSchema) {
}

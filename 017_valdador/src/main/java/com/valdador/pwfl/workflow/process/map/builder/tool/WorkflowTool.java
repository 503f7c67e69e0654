/*
 * Base for workflow tools; every concrete subclass must supply its own ToolDefinition.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool;

import com.valdador.pwfl.workflow.process.map.builder.tool.definition.ToolDefinition;
import lombok.NoArgsConstructor;

@NoArgsConstructor
public abstract class WorkflowTool {
    public abstract ToolDefinition getToolDefinition();
}

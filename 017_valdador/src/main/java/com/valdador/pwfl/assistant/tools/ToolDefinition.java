/*
 * Record tying a Tool implementation class to its agent type, name, description and instruction
 * text.
 */
package com.valdador.pwfl.assistant.tools;

import com.valdador.pwfl.assistant.AgentType;

public record ToolDefinition(AgentType agentType,
                             String name,
                             String description,
                             String instruction,
                             Class<? extends Tool> toolClass) {}

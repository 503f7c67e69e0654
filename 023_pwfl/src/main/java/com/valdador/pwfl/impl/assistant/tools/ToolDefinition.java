/*
 * Describes one tool: the agent type it belongs to, its name, description and instruction text,
 * the Tool class that implements it, and an optional JSON schema. The constructor used fixes
 * whether a payload is required: the five-argument one sets no schema and requirePayload false,
 * the six-argument one sets requirePayload true. Every field is final, so a definition cannot
 * change after it is built.
 */
package com.valdador.pwfl.impl.assistant.tools;

import com.valdador.pwfl.impl.assistant.AgentType;

public class ToolDefinition {

    private final AgentType agentType;
    private final String name;
    private final String description;
    private final String instruction;
    private final Class<? extends Tool> toolClass;
    private final boolean requirePayload;
    private final String jsonSchema;

    public ToolDefinition(AgentType agentType,
            String name,
            String description,
            String instruction,
            Class<? extends Tool> toolClass) {
        this.agentType = agentType;
        this.name = name;
        this.description = description;
        this.instruction = instruction;
        this.toolClass = toolClass;
        this.jsonSchema = null;
        this.requirePayload = false;
    }

    /**
     * requirePayload becomes true even when the jsonSchema passed is null, so using this
     * constructor always marks the payload as required.
     */
    public ToolDefinition(AgentType agentType,
            String name,
            String description,
            String instruction,
            Class<? extends Tool> toolClass,
            String jsonSchema) {
        this.agentType = agentType;
        this.name = name;
        this.description = description;
        this.instruction = instruction;
        this.toolClass = toolClass;
        this.jsonSchema = jsonSchema;
        this.requirePayload = true;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getInstruction() {
        return instruction;
    }

    public Class<? extends Tool> getToolClass() {
        return toolClass;
    }

    public boolean isRequirePayload() {
        return requirePayload;
    }

    public String getJsonSchema() {
        return jsonSchema;
    }
}

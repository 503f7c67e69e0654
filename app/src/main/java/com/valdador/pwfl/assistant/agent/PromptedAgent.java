/*
 * Holds an agent's type, state and three prompt providers, the providers built once in the
 * constructor from the tool list. Each prompt is written on request from the state as it is at
 * that moment. Subclasses supply the type, the state, the tools and the provider constructors.
 */
package com.valdador.pwfl.assistant.agent;

import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;

import java.util.List;
import java.util.function.Function;

/**
 * A sub-agent of one type whose prompts come from its providers over its state and list the tools
 * of its agent type.
 */
public abstract class PromptedAgent implements Agent {

    private final AgentType agentType;
    private final AgentState state;
    private final PromptProvider taskPromptProvider;
    private final PromptProvider actionPromptProvider;
    private final PromptProvider actionUsePromptProvider;

    /**
     * Each factory is applied once to the same tool list, so all three providers describe the same
     * tools for the agent's whole life.
     */
    protected PromptedAgent(AgentType agentType, AgentState state, List<ToolDefinition> tools,
            Function<List<ToolDefinition>, PromptProvider> taskPrompt, Function<List<ToolDefinition>, PromptProvider> actionPrompt,
            Function<List<ToolDefinition>, PromptProvider> actionUsePrompt) {
        this.agentType = agentType;
        this.state = state;
        this.taskPromptProvider = taskPrompt.apply(tools);
        this.actionPromptProvider = actionPrompt.apply(tools);
        this.actionUsePromptProvider = actionUsePrompt.apply(tools);
    }

    @Override
    public AgentType getAgentType() {
        return agentType;
    }

    @Override
    public AgentState getState() {
        return state;
    }

    @Override
    public String getTaskPrompt() {
        // The prompt is written anew on each call, never cached, so it follows the state as it is
        // then.
        return taskPromptProvider.provide(state);
    }

    @Override
    public String getActionPrompt() {
        return actionPromptProvider.provide(state);
    }

    @Override
    public String getActionUsePrompt() {
        return actionUsePromptProvider.provide(state);
    }

    @Override
    public String toString() {
        // The enum name, e.g. TRANSITION, stands for the agent in text.
        return agentType.name();
    }
}

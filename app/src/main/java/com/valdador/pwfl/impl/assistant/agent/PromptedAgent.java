/*
 * An agent built from a type, a state and four prompt providers. The constructor applies each
 * prompt factory to the tool list once, so the task, action and action-use providers capture that
 * list when the agent is created. Every prompt getter asks its provider again over the same state
 * object, so a prompt reflects state changes made after construction. Subclasses only pick the
 * type, the state, the tools and the providers.
 */
package com.valdador.pwfl.impl.assistant.agent;

import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;

import java.util.List;
import java.util.function.Function;

/**
 * An agent of one type whose prompts come from its providers over its state; the task and action
 * prompts list the tools of its type.
 */
public abstract class PromptedAgent implements Agent {

    private final AgentType agentType;
    private final AgentState state;
    private final PromptProvider systemPromptProvider;
    private final PromptProvider taskPromptProvider;
    private final PromptProvider actionPromptProvider;
    private final PromptProvider actionUsePromptProvider;

    /**
     * The system provider is passed in ready-made and never receives the tool list; the other
     * three providers are created here from it.
     */
    protected PromptedAgent(AgentType agentType, AgentState state, List<ToolDefinition> tools, PromptProvider systemPromptProvider,
            Function<List<ToolDefinition>, PromptProvider> taskPrompt, Function<List<ToolDefinition>, PromptProvider> actionPrompt,
            Function<List<ToolDefinition>, PromptProvider> actionUsePrompt) {
        this.agentType = agentType;
        this.state = state;
        this.systemPromptProvider = systemPromptProvider;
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
    public String getSystemPrompt() {
        // The result is not cached; each call renders the prompt again from the current state.
        return systemPromptProvider.provide(state);
    }

    @Override
    public String getTaskPrompt() {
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
        // Gives the enum constant's name, for example "MAIN" for the main agent.
        return agentType.name();
    }
}

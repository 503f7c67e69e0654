package com.valdador.pwfl.impl.assistant.agent.variable;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableActionPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableActionUsePromptProvider;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableTaskPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;

import java.util.List;

/**
 * The sub-agent for the process's structure: name, roles, activities, variables and their
 * assignments.
 */
public class VariableAgent implements Agent {

    private final AgentContext context;
    private final AgentState state;
    private final PromptProvider systemPromptProvider = new VariableSystemPromptProvider();
    private final PromptProvider taskPromptProvider;
    private final PromptProvider actionPromptProvider;
    private final PromptProvider actionUsePromptProvider;

    public VariableAgent(AgentContext context, Process process) {
        this.context = context;
        this.state = new AgentState(process);
        List<ToolDefinition> tools = context.getToolRegistry().getToolDefinitionsForAgentType(AgentType.VARIABLE);
        this.taskPromptProvider = new VariableTaskPromptProvider(tools);
        this.actionPromptProvider = new VariableActionPromptProvider(tools);
        this.actionUsePromptProvider = new VariableActionUsePromptProvider(tools);
    }

    @Override
    public AgentType getAgentType() {
        return AgentType.VARIABLE;
    }

    @Override
    public AgentState getState() {
        return state;
    }

    @Override
    public String getSystemPrompt() {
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
        return getAgentType().name();
    }
}

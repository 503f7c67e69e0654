package com.valdador.pwfl.assistant.agent.variable;

import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.agent.Agent;
import com.valdador.pwfl.assistant.agent.variable.prompts.VariableActionPromptProvider;
import com.valdador.pwfl.assistant.agent.variable.prompts.VariableActionUsePromptProvider;
import com.valdador.pwfl.assistant.agent.variable.prompts.VariableTaskPromptProvider;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;

import java.util.List;

/**
 * The sub-agent for the process's structure: name, activities, variables and their assignments. Its prompts list the tools of its agent type.
 */
public class VariableAgent implements Agent {

    private final AgentState state;
    private final PromptProvider taskPromptProvider;
    private final PromptProvider actionPromptProvider;
    private final PromptProvider actionUsePromptProvider;

    public VariableAgent(AgentContext context, Process process) {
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

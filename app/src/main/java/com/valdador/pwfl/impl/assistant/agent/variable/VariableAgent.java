package com.valdador.pwfl.impl.assistant.agent.variable;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;

/**
 * The sub-agent for the process's structure: name, roles, activities, variables and their
 * assignments.
 */
public class VariableAgent implements Agent {

    private final AgentContext context;
    private final AgentState state;
    private final PromptProvider systemPromptProvider = new VariableSystemPromptProvider();

    public VariableAgent(AgentContext context, Process process) {
        this.context = context;
        this.state = new AgentState(process);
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
    public String toString() {
        return getAgentType().name();
    }
}

package com.valdador.pwfl.impl.assistant.agent.transition;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;

/**
 * The sub-agent for the process's flow: transitions, accept buttons, gateways and conditions.
 */
public class TransitionAgent implements Agent {

    private final AgentState state;
    private final PromptProvider systemPromptProvider = new TransitionSystemPromptProvider();

    public TransitionAgent(Process process) {
        this.state = new AgentState(process);
    }

    @Override
    public AgentType getAgentType() {
        return AgentType.TRANSITION;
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

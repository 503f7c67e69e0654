package com.valdador.pwfl.impl.assistant.agent.main;

import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;

/**
 * The orchestrating agent: works on the context's process and keeps the conversation the context
 * carries, delegating to the sub-agents through its tools.
 */
public class MainAgent implements Agent {

    private final AgentState state;
    private final PromptProvider systemPromptProvider = new MainSystemPromptProvider();

    public MainAgent(AgentContext context) {
        this.state = new AgentState(context.getProcess());
        this.state.setConversationMessages(context.getMainAgentConversationMessages());
    }

    @Override
    public AgentType getAgentType() {
        return AgentType.MAIN;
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

/*
 * Exposes the agent type, mutable state and system prompt that the executor reads, plus three
 * further prompts.
 */
package com.valdador.pwfl.impl.assistant.agent;

import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.model.AgentState;

public interface Agent {
    AgentType getAgentType();
    AgentState getState();
    String getSystemPrompt();

    String getTaskPrompt();

    String getActionPrompt();

    String getActionUsePrompt();
}

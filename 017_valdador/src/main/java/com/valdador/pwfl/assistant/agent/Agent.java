/*
 * What each agent gives the executor and phases: its type, its run state and a prompt for each
 * phase; the thinking prompt is optional.
 */
package com.valdador.pwfl.assistant.agent;

import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.model.AgentState;

import java.util.Optional;

public interface Agent {

    AgentType getAgentType();

    AgentState getState();

    default Optional<String> getThinkingPrompt() {
        return Optional.empty();
    }

    String getActionPrompt();

    String getActionUsePrompt();

    String getTaskPrompt();
}

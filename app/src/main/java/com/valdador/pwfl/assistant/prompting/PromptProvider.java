package com.valdador.pwfl.assistant.prompting;

import com.valdador.pwfl.assistant.model.AgentState;

/**
 * Writes one of an agent's prompts from the agent's current state.
 */
public interface PromptProvider {

    String provide(AgentState state);
}

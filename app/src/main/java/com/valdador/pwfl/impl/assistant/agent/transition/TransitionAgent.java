/*
 * Builds the TRANSITION agent over a given process, with a fresh state, the four Transition prompt
 * providers and the TRANSITION tools. Unlike the main agent, it sets no conversation messages, so
 * its state starts with whatever a new AgentState holds.
 */
package com.valdador.pwfl.impl.assistant.agent.transition;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.PromptedAgent;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionActionPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionActionUsePromptProvider;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionTaskPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.tools.ToolRegistry;

/**
 * The sub-agent for the process's flow: transitions, accept buttons, gateways and conditions.
 */
public class TransitionAgent extends PromptedAgent {

    public TransitionAgent(Process process) {
        // The tools come from ToolRegistry's static lookup and not from a context registry; the
        // filtered result is the same, because DEFINITIONS is a static list.
        super(AgentType.TRANSITION, new AgentState(process), ToolRegistry.getToolDefinitionsForAgentType(AgentType.TRANSITION),
                new TransitionSystemPromptProvider(), TransitionTaskPromptProvider::new, TransitionActionPromptProvider::new,
                TransitionActionUsePromptProvider::new);
    }
}

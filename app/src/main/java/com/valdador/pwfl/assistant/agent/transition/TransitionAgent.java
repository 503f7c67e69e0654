/*
 * Creates the transition sub-agent over a fresh state of the given process, with the tools the
 * registry lists for its type and the transition prompt providers.
 */
package com.valdador.pwfl.assistant.agent.transition;

import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.agent.PromptedAgent;
import com.valdador.pwfl.assistant.agent.transition.prompts.TransitionActionPromptProvider;
import com.valdador.pwfl.assistant.agent.transition.prompts.TransitionActionUsePromptProvider;
import com.valdador.pwfl.assistant.agent.transition.prompts.TransitionTaskPromptProvider;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.workflow.process.map.Process;

/**
 * The sub-agent for the process's flow: transitions, accept buttons, gateways and conditions.
 */
public class TransitionAgent extends PromptedAgent {

    public TransitionAgent(AgentContext context, Process process) {
        // The same AgentType.TRANSITION names the agent and selects its tools, so the prompts list
        // just the tools that createTool accepts for this type.
        super(AgentType.TRANSITION, new AgentState(process), context.getToolRegistry().getToolDefinitionsForAgentType(AgentType.TRANSITION),
                TransitionTaskPromptProvider::new, TransitionActionPromptProvider::new, TransitionActionUsePromptProvider::new);
    }
}

/*
 * Builds the VARIABLE agent with a fresh state over the given process, the VARIABLE tools taken
 * from the context's registry and the four Variable prompt providers. No conversation messages are
 * set here, so each new instance starts from a fresh state and not from the main agent's
 * conversation.
 */
package com.valdador.pwfl.impl.assistant.agent.variable;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.PromptedAgent;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableActionPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableActionUsePromptProvider;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.variable.prompts.VariableTaskPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;

/**
 * The sub-agent for the process's structure: name, roles, activities, variables and their
 * assignments.
 */
public class VariableAgent extends PromptedAgent {

    public VariableAgent(AgentContext context, Process process) {
        // The process is a separate argument, so this agent works on whatever process the caller
        // passes, which need not be the one the context holds.
        super(AgentType.VARIABLE, new AgentState(process), context.getToolRegistry().getToolDefinitionsForAgentType(AgentType.VARIABLE),
                new VariableSystemPromptProvider(), VariableTaskPromptProvider::new, VariableActionPromptProvider::new,
                VariableActionUsePromptProvider::new);
    }
}

/*
 * Creates the variable sub-agent over a fresh state of the given process, with the tools the
 * registry lists for its type and the variable prompt providers.
 */
package com.valdador.pwfl.assistant.agent.variable;

import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.agent.PromptedAgent;
import com.valdador.pwfl.assistant.agent.variable.prompts.VariableActionPromptProvider;
import com.valdador.pwfl.assistant.agent.variable.prompts.VariableActionUsePromptProvider;
import com.valdador.pwfl.assistant.agent.variable.prompts.VariableTaskPromptProvider;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.workflow.process.map.Process;

/**
 * The sub-agent for the process's structure: name, activities, variables and their assignments.
 */
public class VariableAgent extends PromptedAgent {

    public VariableAgent(AgentContext context, Process process) {
        // The same AgentType.VARIABLE names the agent and selects its tools, so the prompts list
        // just the tools that createTool accepts for this type.
        super(AgentType.VARIABLE, new AgentState(process), context.getToolRegistry().getToolDefinitionsForAgentType(AgentType.VARIABLE),
                VariableTaskPromptProvider::new, VariableActionPromptProvider::new, VariableActionUsePromptProvider::new);
    }
}

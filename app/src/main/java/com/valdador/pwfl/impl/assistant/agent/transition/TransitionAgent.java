package com.valdador.pwfl.impl.assistant.agent.transition;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionActionPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionActionUsePromptProvider;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.transition.prompts.TransitionTaskPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolRegistry;

import java.util.List;

/**
 * The sub-agent for the process's flow: transitions, accept buttons, gateways and conditions.
 */
public class TransitionAgent implements Agent {

    private final AgentState state;
    private final PromptProvider systemPromptProvider = new TransitionSystemPromptProvider();
    private final PromptProvider taskPromptProvider;
    private final PromptProvider actionPromptProvider;
    private final PromptProvider actionUsePromptProvider;

    public TransitionAgent(Process process) {
        this.state = new AgentState(process);
        List<ToolDefinition> tools = new ToolRegistry().getToolDefinitionsForAgentType(AgentType.TRANSITION);
        this.taskPromptProvider = new TransitionTaskPromptProvider(tools);
        this.actionPromptProvider = new TransitionActionPromptProvider(tools);
        this.actionUsePromptProvider = new TransitionActionUsePromptProvider(tools);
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
    public String getTaskPrompt() {
        return taskPromptProvider.provide(state);
    }

    @Override
    public String getActionPrompt() {
        return actionPromptProvider.provide(state);
    }

    @Override
    public String getActionUsePrompt() {
        return actionUsePromptProvider.provide(state);
    }

    @Override
    public String toString() {
        return getAgentType().name();
    }
}

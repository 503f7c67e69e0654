package com.valdador.pwfl.impl.assistant.agent.main;

import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainActionPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainActionUsePromptProvider;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainTaskPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;

import java.util.List;

/**
 * The orchestrating agent: works on the context's process and keeps the conversation the context
 * carries, delegating to the sub-agents through its tools.
 */
public class MainAgent implements Agent {

    private final AgentState state;
    private final PromptProvider systemPromptProvider = new MainSystemPromptProvider();
    private final PromptProvider taskPromptProvider;
    private final PromptProvider actionPromptProvider;
    private final PromptProvider actionUsePromptProvider;

    public MainAgent(AgentContext context) {
        this.state = new AgentState(context.getProcess());
        this.state.setConversationMessages(context.getMainAgentConversationMessages());
        List<ToolDefinition> tools = context.getToolRegistry().getToolDefinitionsForAgentType(AgentType.MAIN);
        this.taskPromptProvider = new MainTaskPromptProvider(tools);
        this.actionPromptProvider = new MainActionPromptProvider(tools);
        this.actionUsePromptProvider = new MainActionUsePromptProvider(tools);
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

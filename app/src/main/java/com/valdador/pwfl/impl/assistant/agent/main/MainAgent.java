/*
 * Builds the MAIN agent: a fresh state over the context's process, the MAIN tool definitions
 * looked up through the context's tool registry, and the four Main prompt providers. After the
 * superclass has set up the state, the constructor puts the context's conversation into it, so
 * this agent continues the conversation the context carries instead of starting empty.
 */
package com.valdador.pwfl.impl.assistant.agent.main;

import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.PromptedAgent;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainActionPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainActionUsePromptProvider;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainSystemPromptProvider;
import com.valdador.pwfl.impl.assistant.agent.main.prompts.MainTaskPromptProvider;
import com.valdador.pwfl.impl.assistant.model.AgentState;

/**
 * The orchestrating agent: works on the context's process and keeps the conversation the context
 * carries, delegating to the sub-agents through its tools.
 */
public class MainAgent extends PromptedAgent {

    public MainAgent(AgentContext context) {
        super(AgentType.MAIN, new AgentState(context.getProcess()), context.getToolRegistry().getToolDefinitionsForAgentType(AgentType.MAIN),
                new MainSystemPromptProvider(), MainTaskPromptProvider::new, MainActionPromptProvider::new, MainActionUsePromptProvider::new);
        // Has to run after super, because the state only exists once PromptedAgent has stored it,
        // and getState returns that stored object.
        getState().setConversationMessages(context.getMainAgentConversationMessages());
    }
}

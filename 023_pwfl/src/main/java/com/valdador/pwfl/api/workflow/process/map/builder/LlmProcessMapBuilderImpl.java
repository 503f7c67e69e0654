/*
 * Builds a process map by running a main LLM agent over the prompt and packaging the agent's final
 * state. Each call creates a fresh agent config, agent context, executor and agent, so no agent
 * state is carried from one call to the next. The deprecated overloads only wrap their arguments
 * into a Context and delegate, so all three paths run the same agent logic.
 */
package com.valdador.pwfl.api.workflow.process.map.builder;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentExecutor;
import com.valdador.pwfl.impl.assistant.agent.main.MainAgent;
import com.valdador.pwfl.impl.assistant.model.AgentConfig;
import com.valdador.pwfl.impl.status.StatusService;
import com.valdador.pwfl.prompting.LlmService;

import java.util.Locale;

import lombok.extern.slf4j.Slf4j;
import org.glowroot.agent.api.Instrumentation;

@Slf4j
public class LlmProcessMapBuilderImpl implements LlmProcessMapBuilder {

    private final LlmService llmService;

    public LlmProcessMapBuilderImpl(LlmService llmService) {
        this.llmService = llmService;
    }

    @Override
    public ProcessBuildResult buildProcessMapFromPrompt(String prompt) {
        return buildProcessMapFromPrompt(Context.builder()
                .prompt(prompt)
                .build());
    }

    @Override
    public ProcessBuildResult buildProcessMapFromPrompt(String prompt, Locale locale, StatusService statusService) {
        return buildProcessMapFromPrompt(Context.builder()
                .prompt(prompt)
                .locale(locale)
                .statusService(statusService)
                .build());
    }

    /**
     * Glowroot records every call as a transaction of its own, even when the caller is already
     * inside one.
     */
    @Instrumentation.Transaction(
            transactionType = "AI Process Assistant",
            transactionName = "Generating process map",
            traceHeadline = "Generating process map",
            timer = "Generating process map",
            alreadyInTransactionBehavior = Instrumentation.AlreadyInTransactionBehavior.CAPTURE_NEW_TRANSACTION)
    @Override
    public ProcessBuildResult buildProcessMapFromPrompt(Context context) {
        AgentConfig agentConfig = new AgentConfig(15, "Workflołek", "admin");
        AgentContext agentContext = new AgentContext(llmService, agentConfig, context);
        AgentExecutor agentExecutor = new AgentExecutor(agentContext);
        MainAgent mainAgent = new MainAgent(agentContext);

        // The map and answer are not returned by execute; they are read from the agent's state
        // only after this call returns.
        agentExecutor.execute(mainAgent, context.getPrompt());

        Process processMap = mainAgent.getState()
                .getProcessMap();

        // The fallback id and name apply only to a non-empty map; an empty result keeps its null
        // fields. For example, a map with activities but no id or name gets id "proces" and name
        // "Proces", while an existing name is kept.
        if (processMap.isNotEmpty() && processMap.getId() == null) {
            processMap.setId("proces");
        }
        if (processMap.isNotEmpty() && processMap.getName() == null) {
            processMap.setName("Proces");
        }

        // The summary is the data of the agent's final answer, paired with the possibly defaulted
        // map and the agent's conversation messages.
        return new ProcessBuildResult(
                mainAgent.getState()
                        .getFinalAnswer()
                        .getData(), processMap, mainAgent.getState()
                .getConversationMessages());
    }

}

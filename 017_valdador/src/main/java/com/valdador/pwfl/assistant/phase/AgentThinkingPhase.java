/*
 * Sends a given thinking prompt with the user message to the LLM and stores the reply's result
 * string as the agent's thoughts, replacing any earlier ones. A null or blank reply leaves the
 * previous thoughts in place. A reply that is not valid JSON throws JsonProcessingException to the
 * caller.
 */
package com.valdador.pwfl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.valdador.config.AIAssistantObjectMapper;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.agent.Agent;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.assistant.model.AgentThoughts;
import com.valdador.pwfl.prompting.LlmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentThinkingPhase {
    private static final Logger log = LoggerFactory.getLogger(AgentThinkingPhase.class);
    private final AIAssistantObjectMapper objectMapper = new AIAssistantObjectMapper();

    private final AgentContext context;
    private final LlmService llmService;

    public AgentThinkingPhase(AgentContext context) {
        this.context = context;
        this.llmService = context.getLlmService();
    }

    /**
     * The caller supplies the prompt, while the other phases take theirs from the agent.
     */
    public void execute(Agent agent, String thinkingPrompt, String userMessage) throws JsonProcessingException {
        String processMapAnalysisRaw = llmService.chat(thinkingPrompt, userMessage);

        if (processMapAnalysisRaw == null || processMapAnalysisRaw.isBlank()) {
            log.warn("Process map analysis returned empty result");
            return;
        }

        LlmAnalysisResponse<String> processMapAnalysisResponse = objectMapper.readValue(
            processMapAnalysisRaw,
            new TypeReference<>() {
            }
        );

        // The result string is stored as parsed, with no check on its content.
        agent.getState().setThoughts(new AgentThoughts(processMapAnalysisResponse.getResult()));

        log.trace("[{}][{}] Thinking phase completed: {}", agent, agent.getState().getStep(), processMapAnalysisResponse.getResult());
    }
}

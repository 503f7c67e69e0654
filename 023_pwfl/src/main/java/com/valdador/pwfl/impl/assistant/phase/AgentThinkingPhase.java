/*
 * Sends a thinking prompt supplied by the caller, together with the user message, to the LLM and
 * stores the result string of the JSON reply as the agent's thoughts. Empty replies and parse
 * errors are retried, up to three attempts in all, after which AgentLoopException is thrown. An
 * LlmException ends the phase at once as UnrecoverableAgentException.
 */
package com.valdador.pwfl.impl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.AgentLoopException;
import com.valdador.pwfl.impl.assistant.agent.AgentPhaseException;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.impl.assistant.model.AgentThoughts;
import com.valdador.pwfl.impl.config.AIAssistantObjectMapper;
import com.valdador.pwfl.prompting.LlmException;
import com.valdador.pwfl.prompting.LlmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentThinkingPhase {

    private static final Logger log = LoggerFactory.getLogger(AgentThinkingPhase.class);
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Built here rather than taken from AgentContext, in the same way as in the action usage
     * phase.
     */
    private final AIAssistantObjectMapper objectMapper = new AIAssistantObjectMapper();
    private final AgentContext context;
    private final LlmService llmService;

    public AgentThinkingPhase(AgentContext context) {
        this.context = context;
        this.llmService = context.getLlmService();
    }

    /**
     * Here the prompt is a parameter, while the other phases read their prompt from the agent.
     */
    public void execute(Agent agent, String thinkingPrompt, String userMessage) throws JsonProcessingException {

        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                log.info("[{}] Executing thinking phase", agent);
                String processMapAnalysisRaw = llmService.chatForJson(thinkingPrompt, userMessage);
                // A null or blank reply becomes a phase error, so it counts as a failed attempt
                // instead of reaching the parser.
                if (processMapAnalysisRaw == null || processMapAnalysisRaw.isBlank()) {
                    throw new AgentPhaseException("Process map analysis returned empty result");
                }
                LlmAnalysisResponse<String> processMapAnalysisResponse = objectMapper.readValue(processMapAnalysisRaw,
                        new TypeReference<LlmAnalysisResponse<String>>() {});
                // Replaces any earlier thoughts in the state with the new result.
                agent.getState().setThoughts(new AgentThoughts(processMapAnalysisResponse.getResult()));

                log.trace("[{}] Thinking phase completed: {}", agent, processMapAnalysisResponse.getResult());
                return;
            } catch (LlmException e) {
                throw new UnrecoverableAgentException(String.format("[%s][%s] Failed to perform chat request",
                        agent, agent.getState().getStep()), e);
            } catch (Exception e) {
                // On the earlier attempts the failure is only logged, with its stack trace, and
                // the loop asks the LLM again with the same prompt.
                if (attempt != MAX_ATTEMPTS) {
                    log.warn("[{}] Failed to perform thinking phase attempt no. {}", agent, attempt, e);
                } else {
                    log.warn("[{}] Exceeded maximum thinking attempt no. {}", agent, attempt, e);
                    throw new AgentLoopException(String.format("[%s] Failed to perform thinking phase", agent), e);
                }
            }
        }
    }

}

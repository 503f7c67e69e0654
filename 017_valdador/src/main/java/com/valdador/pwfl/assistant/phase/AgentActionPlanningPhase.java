/*
 * Asks the LLM which action to take next, using the agent's action prompt and the user message,
 * and records that action on the matching task. The JSON reply is parsed into an
 * LlmAnalysisResponse that wraps an ActionAnalysis. The action is attached only when its task UUID
 * matches a task already in the agent state. On success, the state's current task and action UUIDs
 * point at the new PENDING action, and AgentActionUsagePhase looks up exactly these to run the
 * tool.
 */
package com.valdador.pwfl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.agent.Agent;
import com.valdador.pwfl.assistant.message.responses.ActionAnalysis;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.AgentActionState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.prompting.LlmService;
import com.valdador.pwfl.impl.util.StringUtils;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentActionPlanningPhase {
    private static final Logger log = LoggerFactory.getLogger(AgentActionPlanningPhase.class);

    private final LlmService llmService;
    private final ObjectMapper objectMapper;

    public AgentActionPlanningPhase(AgentContext context) {
        this.llmService = context.getLlmService();
        this.objectMapper = context.getObjectMapper();
    }

    public void execute(Agent agent, String userMessage) throws JsonProcessingException {
        String actionPrompt = agent.getActionPrompt();
        String agentThoughtsRaw = llmService.chat(actionPrompt, userMessage);

        log.trace("[{}][{}] Action planning phase completed: {}", agent, agent.getState().getStep(), agentThoughtsRaw);

        // A blank reply leaves the agent state unchanged. A non-blank reply that is not valid JSON
        // makes readValue throw JsonProcessingException to the caller.
        if (StringUtils.isBlank(agentThoughtsRaw)) {
            return;
        }

        LlmAnalysisResponse<ActionAnalysis> actionAnalysisResponse = objectMapper.readValue(
            agentThoughtsRaw,
            new TypeReference<>(){}
        );

        ActionAnalysis actionAnalysis = actionAnalysisResponse.getResult();

        if (actionAnalysis == null) {
            log.warn("[{}][{}] Action planning reply has no result: {}", agent, agent.getState().getStep(), agentThoughtsRaw);
            return;
        }

        // Only tasks already in the state can receive the action. A reply naming an unknown or
        // null task UUID matches nothing and reaches the warning below.
        Optional<Task> taskToUpdateOptional = agent.getState()
            .getTasks()
            .stream()
            .filter(task ->
                task.getUuid().equals(actionAnalysis.getTaskUuid())
            )
            .findFirst();

        if (taskToUpdateOptional.isPresent()) {
            Task taskToUpdate = taskToUpdateOptional.get();

            LocalDateTime now = LocalDateTime.now();

            // The action gets a fresh random UUID and starts PENDING with no result. Created and
            // updated share one timestamp.
            Action action = Action.builder()
                .uuid(UUID.randomUUID().toString())
                .taskUuid(taskToUpdate.getUuid())
                .name(actionAnalysis.getName())
                .toolName(actionAnalysis.getToolName())
                .state(AgentActionState.PENDING)
                .created(now)
                .updated(now)
                .result(null)
                .build();

            // Replaces whatever actions the task held with a list that holds only this one.
            taskToUpdate.setActions(List.of(action));

            // AgentActionUsagePhase needs both UUIDs set before it calls the LLM and runs the
            // tool.
            agent.getState().setTask(taskToUpdate.getUuid());
            agent.getState().setAction(action.getUuid());
        } else {
            log.warn("[{}][{}] Could not find task by uuid: {}", agent, agent.getState().getStep(), actionAnalysis.getTaskUuid());
        }
    }
}

/*
 * Asks the LLM for the full task list and rebuilds the agent's tasks from its JSON reply, then
 * picks the first PENDING task as the current one. Each entry in the reply either updates the
 * existing task with the same UUID, creates a new PENDING task when no UUID is given, or is
 * dropped when its UUID is unknown. The reply becomes the whole list, so any task the LLM leaves
 * out is removed from the state.
 */
package com.valdador.pwfl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.agent.Agent;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.assistant.model.AgentTaskState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.prompting.LlmService;
import com.valdador.pwfl.impl.util.StringUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.EnumUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentTaskPlanningPhase {
    private static final Logger log = LoggerFactory.getLogger(AgentTaskPlanningPhase.class);

    private final LlmService llmService;
    private final ObjectMapper objectMapper;

    public AgentTaskPlanningPhase(AgentContext context) {
        this.llmService = context.getLlmService();
        this.objectMapper = context.getObjectMapper();
    }

    public void execute(Agent agent, String userMessage) throws JsonProcessingException {
        String taskPrompt = agent.getTaskPrompt();
        String taskThoughtsRaw = llmService.chat(taskPrompt, userMessage);

        // The reply is parsed before anything else. A reply that is not valid JSON throws
        // JsonProcessingException to the caller, and the state stays untouched.
        LlmAnalysisResponse<List<TaskAnalysis>> taskThoughtsAnalysis = objectMapper.readValue(
            taskThoughtsRaw,
            new TypeReference<>() {
            }
        );

        log.trace("[{}][{}] Task planning phase completed: {}", agent, agent.getState().getStep(), taskThoughtsRaw);

        if (taskThoughtsAnalysis.getResult() == null) {
            log.warn("[{}][{}] Task planning reply has no result: {}", agent, agent.getState().getStep(), taskThoughtsRaw);
            return;
        }

        // Entries are handled in reply order, and the resulting list keeps that order, which
        // decides which PENDING task becomes current below.
        List<Task> updatedTasks = taskThoughtsAnalysis.getResult()
            .stream()
            .map(task -> {
                // A blank or missing uuid means the LLM is proposing a new task.
                if (StringUtils.isNotBlank(task.uuid())) {
                    Optional<Task> existingTask = agent.getState()
                        .getTasks()
                        .stream()
                        .filter(alreadyExistingTask -> alreadyExistingTask.getUuid().equals(task.uuid()))
                        .findFirst();

                    if (existingTask.isPresent()) {
                        Task foundTask = existingTask.get();

                        // Only PENDING or FAILED tasks accept changes from the LLM; tasks in any
                        // other state are returned as they are. A status names an
                        // AgentTaskState ignoring case, so "pending" becomes PENDING. A blank
                        // or unknown status keeps the current state.
                        if (foundTask.getState() == AgentTaskState.PENDING || foundTask.getState() == AgentTaskState.FAILED) {
                            foundTask.setState(StringUtils.isNotBlank(task.status()) ?
                                parseState(task.status(), foundTask.getState()) :
                                foundTask.getState()
                            );
                            foundTask.setName(task.name());
                            foundTask.setDescription(task.description());
                            foundTask.setUpdated(LocalDateTime.now());
                        }

                        return foundTask;
                    }

                    log.warn("[{}][{}] Task UUID provided but not found: {}", agent, agent.getState().getStep(), task.uuid());
                    // Null marks an entry with an unknown UUID, and the nonNull filter below
                    // removes it, so no task is created for it.
                    return null;
                }

                // New tasks get fresh random task and conversation UUIDs, a mutable empty action
                // list and a failure count of zero.
                return Task.builder()
                    .uuid(UUID.randomUUID().toString())
                    .conversationUuid(UUID.randomUUID().toString())
                    .state(AgentTaskState.PENDING)
                    .name(task.name())
                    .description(task.description())
                    .actions(new ArrayList<>())
                    .created(LocalDateTime.now())
                    .updated(LocalDateTime.now())
                    .failureCount(0)
                    .build();
            })
            .filter(Objects::nonNull)
            .toList();

        // Stream.toList returns an unmodifiable list, so the state's task list can't be changed in
        // place afterwards.
        agent.getState().setTasks(updatedTasks);

        // For example, a reply of [{name "A"}, {uuid of PENDING task B, status "failed"}] gives a
        // new PENDING task A and a FAILED task B, so A becomes current. If no task is PENDING, the
        // current task UUID keeps its earlier value.
        agent.getState().getTasks()
            .stream()
            .filter(task -> task.getState() == AgentTaskState.PENDING)
            .findFirst()
            .ifPresent(task -> agent.getState().setTask(task.getUuid()));
    }

    /**
     * Returns the constant that status names, ignoring case, or logs and returns current.
     * EnumUtils yields null for an unknown name instead of throwing.
     */
    private static AgentTaskState parseState(String status, AgentTaskState current) {
        AgentTaskState state = EnumUtils.getEnumIgnoreCase(AgentTaskState.class, status);
        if (state != null) {
            return state;
        }
        log.warn("Unknown task status from LLM: {}", status);
        return current;
    }

    /**
     * Shape of one entry in the reply's result list, read by Jackson. A field missing from the
     * JSON comes through as null.
     */
    private record TaskAnalysis(String uuid, String name, String description, String status) {
    }
}

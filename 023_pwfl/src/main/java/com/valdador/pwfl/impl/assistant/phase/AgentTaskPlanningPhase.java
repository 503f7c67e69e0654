/*
 * Asks the LLM for the agent's full task list and rebuilds the state from the reply. Each entry
 * that has a UUID must match an existing task, and that task is updated in place only while it is
 * PENDING or FAILED. Each entry without a UUID becomes a new PENDING task with the next numeric
 * id. The resulting list replaces the state's tasks, so any task the model leaves out is dropped,
 * and the first PENDING task becomes the current task. Up to three attempts are made, and chat
 * failures stop the phase at once.
 */
package com.valdador.pwfl.impl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.AgentLoopException;
import com.valdador.pwfl.impl.assistant.agent.AgentPhaseException;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.impl.assistant.model.AgentTaskState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.util.StringUtils;
import com.valdador.pwfl.prompting.LlmException;
import com.valdador.pwfl.prompting.LlmService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentTaskPlanningPhase {

    private static final Logger log = LoggerFactory.getLogger(AgentTaskPlanningPhase.class);
    private static final int MAX_ATTEMPTS = 3;

    private final LlmService llmService;
    private final ObjectMapper objectMapper;

    public AgentTaskPlanningPhase(AgentContext context) {
        this.llmService = context.getLlmService();
        this.objectMapper = context.getObjectMapper();
    }

    public void execute(Agent agent, String userMessage) throws JsonProcessingException {

        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                log.info("[{}][{}] Executing task planning phase", agent, agent.getState().getStep());
                String taskPrompt = agent.getTaskPrompt();
                String taskThoughtsRaw = llmService.chatForJson(taskPrompt, userMessage);
                // Parse failures, like every exception other than LlmException, go to the generic
                // catch and are retried.
                LlmAnalysisResponse<List<TaskAnalysis>> taskThoughtsAnalysis = objectMapper.readValue(taskThoughtsRaw,
                        new TypeReference<LlmAnalysisResponse<List<TaskAnalysis>>>() {});
                log.trace("[{}][{}] Task planning phase completed: {}", agent, agent.getState().getStep(), taskThoughtsRaw);

                // This first pass checks every referenced UUID before any task is changed, so an
                // unknown UUID fails the attempt while the tasks and the id counter are still
                // untouched. The message lists the known UUIDs, each after a newline and "- ".
                taskThoughtsAnalysis.getResult().stream()
                        .filter(taskThought -> StringUtils.isNotBlank(taskThought.uuid()))
                        .forEach(taskThought -> agent.getState().getTasks().stream()
                                .filter(alreadyExistingTask -> alreadyExistingTask.getUuid().equals(taskThought.uuid()))
                                .findFirst()
                                .orElseThrow(() -> new AgentPhaseException(String.format("Task UUID provided: %s but not found in task list:%s",
                                        taskThought.uuid(), agent.getState().getTasks().stream()
                                                .map(Task::getUuid)
                                                .collect(Collectors.joining("\n- ", "\n- ", "")))))
                        );

                List<Task> updatedTasks = taskThoughtsAnalysis.getResult().stream()
                        .map(taskThought -> {
                            // An entry whose uuid is null, empty or blank counts as a new task.
                            if (StringUtils.isNotBlank(taskThought.uuid())) {
                                Task task = agent.getState().getTasks().stream()
                                        .filter(alreadyExistingTask -> alreadyExistingTask.getUuid().equals(taskThought.uuid()))
                                        .findFirst()
                                        .orElseThrow(() -> new AgentPhaseException(String.format("Task UUID provided: %s but not found in task list:%s",
                                                taskThought.uuid(), agent.getState().getTasks().stream()
                                                        .map(Task::getUuid)
                                                        .collect(Collectors.joining("\n- ", "\n- ", "")))));
                                // Tasks in any other state, such as COMPLETED, are returned
                                // unchanged even if the model renamed them.
                                if (task.getState() == AgentTaskState.PENDING || task.getState() == AgentTaskState.FAILED) {
                                    // The status text is upper-cased with Locale.ROOT so it
                                    // matches the enum name independently of the default locale;
                                    // for example, "failed" gives FAILED. A blank status keeps the
                                    // current state. An unknown status makes valueOf throw
                                    // IllegalArgumentException, which fails the attempt.
                                    task.setState(StringUtils.isNotBlank(taskThought.status()) ?
                                            AgentTaskState.valueOf(taskThought.status().toUpperCase(Locale.ROOT)) : task.getState());
                                    task.setName(taskThought.name());
                                    task.setDescription(taskThought.description());
                                    task.setUpdated(LocalDateTime.now());
                                }
                                return task;
                            } else {
                                // Ids grow from the state's highest id, and the counter is stored
                                // at once. With a highest id of 4, two new entries become task_5
                                // and task_6.
                                int id = agent.getState().getCurrentHighestId() + 1;
                                agent.getState().setCurrentHighestId(id);
                                // New tasks get a random conversation UUID, an empty mutable
                                // action list and a failure count of 0.
                                return Task.builder()
                                        .uuid("task_" + id)
                                        .conversationUuid(UUID.randomUUID().toString())
                                        .state(AgentTaskState.PENDING)
                                        .name(taskThought.name())
                                        .description(taskThought.description())
                                        .actions(new ArrayList<>())
                                        .created(LocalDateTime.now())
                                        .updated(LocalDateTime.now())
                                        .failureCount(0)
                                        .build();
                            }
                        })
                        .toList();

                // The list from toList cannot be modified. Its order follows the model's reply,
                // and that order decides which PENDING task is picked next.
                agent.getState().setTasks(updatedTasks);
                // If no task is PENDING, the current task stays as it was.
                agent.getState().getTasks().stream()
                        .filter(task -> task.getState() == AgentTaskState.PENDING)
                        .findFirst()
                        .ifPresent(task -> agent.getState().setTask(task.getUuid()));
                return;

            } catch (LlmException e) {
                throw new UnrecoverableAgentException(String.format("[%s][%s] Failed to perform chat request",
                        agent, agent.getState().getStep()), e);
            } catch (Exception e) {
                if (attempt != MAX_ATTEMPTS) {
                    log.warn("[{}][{}] Failed to perform task planning phase attempt no. {}",
                            agent, agent.getState().getStep(), attempt, e);
                } else {
                    log.warn("[{}][{}] Exceeded maximum task planning attempt no. {}",
                            agent, agent.getState().getStep(), attempt, e);
                    throw new AgentLoopException(String.format("[%s][%s] Failed to perform task planning phase",
                            agent, agent.getState().getStep()), e);
                }
            }
        }
    }

    /**
     * The shape of one reply entry: uuid is blank for a task the model proposes, and status is
     * matched to AgentTaskState by name.
     */
    private record TaskAnalysis(String uuid, String name, String description, String status) { }

}

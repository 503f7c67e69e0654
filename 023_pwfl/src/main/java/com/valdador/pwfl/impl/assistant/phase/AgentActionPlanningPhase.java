/*
 * Asks the LLM to choose the next action for one of the agent's existing tasks, and records it as
 * that task's only pending action. The agent's action prompt and the user message go to
 * LlmService. The JSON reply is parsed into an ActionAnalysis, and its task UUID is matched
 * against the state's task list. A new Action is then built and stored, and the state's current
 * task and action UUIDs are pointed at it, which is what AgentActionUsagePhase later reads. Up to
 * three attempts are made: an LlmException ends the phase at once, and other failures are retried.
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
import com.valdador.pwfl.assistant.message.responses.ActionAnalysis;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.AgentActionState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.util.StringUtils;
import com.valdador.pwfl.prompting.LlmException;
import com.valdador.pwfl.prompting.LlmService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentActionPlanningPhase {

    private static final Logger log = LoggerFactory.getLogger(AgentActionPlanningPhase.class);
    /**
     * Counts total tries, not extra retries: with 3, a third failure throws AgentLoopException.
     */
    private static final int MAX_ATTEMPTS = 3;

    private final LlmService llmService;
    private final ObjectMapper objectMapper;

    public AgentActionPlanningPhase(AgentContext context) {
        this.llmService = context.getLlmService();
        this.objectMapper = context.getObjectMapper();
    }

    public void execute(Agent agent, String userMessage) throws JsonProcessingException {

        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                log.debug("[{}][{}] Executing action planning phase", agent, agent.getState().getStep());
                String actionPrompt = agent.getActionPrompt();
                String agentThoughtsRaw = llmService.chatForJson(actionPrompt, userMessage);
                log.trace("[{}][{}] Action planning phase completed: {}", agent, agent.getState().getStep(), agentThoughtsRaw);

                // A blank reply becomes an AgentPhaseException, so it counts as a failed attempt
                // and is retried rather than handed to the JSON parser.
                if (StringUtils.isBlank(agentThoughtsRaw)) {
                    throw new AgentPhaseException("Agent thoughts are empty");
                }

                // Jackson parse errors fall through to the generic catch and are retried like any
                // other failure that is not an LLM failure.
                LlmAnalysisResponse<ActionAnalysis> actionAnalysisResponse = objectMapper.readValue(
                        agentThoughtsRaw , new TypeReference<LlmAnalysisResponse<ActionAnalysis>>() {});
                ActionAnalysis actionAnalysis = actionAnalysisResponse.getResult();

                if (actionAnalysis == null) {
                    throw new AgentPhaseException("Agent action analysis is empty");
                }

                // The model must name a task that already exists. On a miss, the message lists
                // every known UUID, each after a newline and "- ", so task_1 and task_2 show up as
                // two bulleted lines.
                Task task = agent.getState().getTasks().stream()
                        .filter(existingTask -> existingTask.getUuid().equals(actionAnalysis.getTaskUuid()))
                        .findFirst()
                        .orElseThrow(() -> new AgentPhaseException(String.format("Task UUID provided: %s but not found in task list:%s",
                                actionAnalysis.getTaskUuid(), agent.getState().getTasks().stream()
                                        .map(Task::getUuid)
                                        .collect(Collectors.joining("\n- ", "\n- ", "")))));
                // A single timestamp is used so that created and updated are equal on a fresh
                // action. The action UUID is generated here, not taken from the model.
                LocalDateTime now = LocalDateTime.now();
                Action action = Action.builder()
                        .uuid(UUID.randomUUID().toString())
                        .taskUuid(task.getUuid())
                        .name(actionAnalysis.getName())
                        .toolName(actionAnalysis.getToolName())
                        .state(AgentActionState.PENDING)
                        .created(now)
                        .updated(now)
                        .result(null)
                        .build();

                // Replaces any earlier actions of the task with only this one, held in a List.of
                // list that cannot be modified afterwards.
                task.setActions(List.of(action));
                // Both pointers are set together because the usage phase rejects state where
                // either one is blank.
                agent.getState().setTask(task.getUuid());
                agent.getState().setAction(action.getUuid());
                return;
            } catch (LlmException e) {
                throw new UnrecoverableAgentException(String.format("[%s][%s] Failed to perform chat request",
                        agent, agent.getState().getStep()), e);
            } catch (Exception e) {
                // SLF4J treats the trailing exception as a throwable, so each warning also logs
                // its stack trace.
                if (attempt != MAX_ATTEMPTS) {
                    log.warn("[{}][{}] Failed to perform action planning phase attempt no. {}",
                            agent, agent.getState().getStep(), attempt, e);
                } else {
                    log.warn("[{}][{}] Exceeded maximum action planning attempt no. {}",
                            agent, agent.getState().getStep(), attempt, e);
                    throw new AgentLoopException(String.format("[%s][%s] Failed to perform action planning phase",
                            agent, agent.getState().getStep()), e);
                }
            }
        }
    }

}

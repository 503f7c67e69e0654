/*
 * Runs one agent: an optional thinking pass, then up to a configured number of steps. Each step
 * runs task planning, action planning and action usage, in that order, on the agent's shared
 * state. After each step it finds the current task and action by the UUIDs held in that state and
 * updates the task from the action's outcome. The run ends early on a missing task or action or on
 * an answer tool; otherwise it ends when the step budget runs out.
 */
package com.valdador.pwfl.assistant;

import com.valdador.pwfl.assistant.agent.Agent;
import com.valdador.pwfl.assistant.model.AgentActionState;
import com.valdador.pwfl.assistant.model.AgentConfig;
import com.valdador.pwfl.assistant.model.AgentTaskState;
import com.valdador.pwfl.assistant.phase.AgentActionPlanningPhase;
import com.valdador.pwfl.assistant.phase.AgentActionUsagePhase;
import com.valdador.pwfl.assistant.phase.AgentTaskPlanningPhase;
import com.valdador.pwfl.assistant.phase.AgentThinkingPhase;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AgentExecutor {
    /**
     * Only the step limit is read from this config, in execute.
     */
    private final AgentConfig config;
    private final AgentThinkingPhase thinkingPhase;
    private final AgentTaskPlanningPhase taskPlanningPhase;
    private final AgentActionPlanningPhase actionPlanningPhase;
    private final AgentActionUsagePhase actionPhase;

    public AgentExecutor(AgentContext context) {
        this.config = context.getConfig();
        this.thinkingPhase = new AgentThinkingPhase(context);
        this.taskPlanningPhase = new AgentTaskPlanningPhase(context);
        this.actionPlanningPhase = new AgentActionPlanningPhase(context);
        this.actionPhase = new AgentActionUsagePhase(context);

    }

    /**
     * Checked exceptions thrown by the phases propagate through SneakyThrows without being
     * declared.
     */
    @SneakyThrows
    public void execute(Agent agent, String userMessage) {
        log.debug("[{}] Executing agent", agent);

        // Runs once before any step, and only for agents that supply a thinking prompt; the
        // default in Agent supplies none.
        if (agent.getThinkingPrompt().isPresent()) {
            log.debug("[{}] Executing thinking phase", agent);
            thinkingPhase.execute(agent, agent.getThinkingPrompt().get(), userMessage);
        }

        var state = agent.getState();
        // With a maximum of 0 no step runs; with 3, steps 0, 1 and 2 run unless an early return
        // stops the run.
        for (int step = 0; step < config.getMaxSteps(); step++) {
            state.setStep(step);

            log.info("[{}][{}] Executing task planning phase", agent, step);
            taskPlanningPhase.execute(agent, userMessage);
            log.debug("[{}][{}] Executing action planning phase", agent, step);
            actionPlanningPhase.execute(agent, userMessage);
            log.info("[{}][{}] Executing action usage phase", agent, step);
            actionPhase.execute(agent, userMessage);

            // If no task's UUID equals the one held in state, the run stops without a final
            // answer.
            var currentTaskOptional = state.getTasks().stream()
                    .filter(task -> task.getUuid().equals(state.getTask()))
                    .findFirst();
            if (currentTaskOptional.isEmpty()) {
                log.warn("[{}][{}] No task found", agent, step);
                return;
            }

            var currentTask = currentTaskOptional.get();
            var currentActionOptional = currentTask.getActions().stream()
                    .filter(action -> action.getUuid().equals(state.getAction()))
                    .findFirst();
            if (currentActionOptional.isEmpty()) {
                log.warn("[{}][{}] No action found", agent, step);
                return;
            }

            var currentAction = currentActionOptional.get();
            // Either answer tool ends the run at once and stores that action's result as the final
            // answer, whatever the action's state.
            if (currentAction.getToolName().equals("answer_to_agent")
                    || currentAction.getToolName().equals("final_answer")) {
                log.info("[{}][{}] Setting final answer", agent, step);
                state.setFinalAnswer(currentActionOptional.get().getResult());
                return;
            }

            // An action in any other state leaves the task unchanged, and the next step begins.
            if (currentAction.getState() == AgentActionState.COMPLETED) {
                log.info("[{}][{}] Setting task completed", agent, step);
                currentTask.setState(AgentTaskState.COMPLETED);
            } else if (currentAction.getState() == AgentActionState.FAILED) {
                // The count grows by one for each failed step of this task, so counts 1 and 2 mark
                // it FAILED and the third failure marks it SKIPPED.
                currentTask.incrementFailureCount();
                log.info("[{}][{}] Increasing failure count to {}", agent, step, currentTask.getFailureCount());

                // a task that failed more than twice is given up on
                if (currentTask.getFailureCount() > 2) {
                    log.info("[{}][{}] Setting task skipped", agent, step);
                    currentTask.setState(AgentTaskState.SKIPPED);
                } else {
                    log.info("[{}][{}] Setting task failed", agent, step);
                    currentTask.setState(AgentTaskState.FAILED);
                }
            }
        }
    }
}

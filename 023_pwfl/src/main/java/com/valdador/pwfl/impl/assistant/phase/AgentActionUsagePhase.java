/*
 * Runs the action that the planning phase recorded: it asks the LLM for tool parameters, parses
 * them into a map, creates the named tool through ToolRegistry and stores the tool's outcome on
 * the Action. The state's current task and action UUIDs must be set and must resolve to an
 * existing task and one of its actions. If they don't, the phase stops with AgentLoopException and
 * does not retry. Other failures get up to three attempts. When the last attempt fails after the
 * action was found, the action is marked FAILED with an error result and the method returns
 * normally instead of throwing.
 */
package com.valdador.pwfl.impl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.GenerationCancelledException;
import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.AgentLoopException;
import com.valdador.pwfl.impl.assistant.agent.AgentPhaseException;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.ActionResult;
import com.valdador.pwfl.impl.assistant.model.AgentActionState;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolRegistry;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.config.AIAssistantObjectMapper;
import com.valdador.pwfl.impl.util.StringUtils;
import com.valdador.pwfl.prompting.LlmException;
import com.valdador.pwfl.prompting.LlmService;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentActionUsagePhase {

    private static final Logger log = LoggerFactory.getLogger(AgentActionUsagePhase.class);
    private static final int MAX_ATTEMPTS = 3;

    /**
     * This mapper is built here rather than taken from AgentContext, unlike the mapper used by the
     * planning phases.
     */
    private final AIAssistantObjectMapper objectMapper = new AIAssistantObjectMapper();
    private final AgentContext context;
    private final LlmService llmService;
    private final ToolRegistry toolRegistry;

    public AgentActionUsagePhase(AgentContext context) {
        this.context = context;
        this.llmService = context.getLlmService();
        this.toolRegistry = context.getToolRegistry();
    }

    public void execute(Agent agent, String userMessage) {

        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            // Declared per attempt and outside the try, so the final catch can tell whether the
            // failure came before or after the action was resolved.
            Action action = null;

            try {
                log.info("[{}][{}] Executing action usage phase", agent, agent.getState().getStep());
                AgentState state = agent.getState();

                // Checked before the chat call, so a missing planning result costs no request.
                // AgentLoopException is rethrown below, so this check is never retried.
                if (StringUtils.isBlank(state.getTask()) || StringUtils.isBlank(state.getAction())) {
                    throw new AgentLoopException("Task or action in state is empty");
                }

                String actionUsePrompt = agent.getActionUsePrompt();
                String useActionThoughtsRaw = llmService.chatForJson(actionUsePrompt, userMessage);
                log.trace("[{}][{}] Action usage phase completed: {}", agent, agent.getState().getStep(), useActionThoughtsRaw);

                // Both lookups run after the chat call. A miss throws AgentLoopException, which
                // skips the remaining attempts; the message lists the known UUIDs, each after a
                // newline and "- ".
                Task task = agent.getState().getTasks().stream()
                        .filter(existingTask -> existingTask.getUuid().equals(state.getTask()))
                        .findFirst()
                        .orElseThrow(() -> new AgentLoopException(String.format("Task UUID provided: %s but not found in task list:%s",
                                state.getTask(), agent.getState().getTasks().stream()
                                        .map(Task::getUuid)
                                        .collect(Collectors.joining("\n- ", "\n- ", "")))));

                action = task.getActions().stream()
                        .filter(existingAction -> existingAction.getUuid().equals(state.getAction()))
                        .findFirst()
                        .orElseThrow(() -> new AgentLoopException(String.format("Action UUID provided: %s but not found in action list:%s",
                                state.getAction(), task.getActions().stream()
                                        .map(Action::getUuid)
                                        .collect(Collectors.joining("\n- ", "\n- ", "")))));

                String toolName = action.getToolName();
                LlmAnalysisResponse<Map<String, Object>> useActionThoughts;
                try {
                     // Malformed JSON becomes an AgentPhaseException, which is retried. On the
                     // last attempt its message is the text recorded on the action.
                     useActionThoughts = objectMapper.readValue(useActionThoughtsRaw,
                            new TypeReference<LlmAnalysisResponse<Map<String, Object>>>() {});
                } catch (JsonProcessingException e) {
                    throw new AgentPhaseException(String.format("Failed to create tool by name: %s", toolName), e);
                }
                // The keys of the reply's result object become the parameters handed to the tool
                // registry.
                Map<String, Object> toolParameters = useActionThoughts.getResult();

                executeTool(action, toolName, toolParameters, agent, userMessage);
                return;
            } catch (GenerationCancelledException | AgentLoopException | UnrecoverableAgentException e) {
                throw e;
            } catch (LlmException e) {
                throw new UnrecoverableAgentException(String.format("[%s][%s] Failed to perform chat request",
                        agent, agent.getState().getStep()), e);
            } catch (Exception e) {
                // On attempts 1 and 2 the failure is only logged and the loop runs again, starting
                // with action reset to null.
                if (attempt != MAX_ATTEMPTS) {
                    log.warn("[{}][{}] Failed to perform action usage phase attempt no. {}",
                            agent, agent.getState().getStep(), attempt, e);
                } else {
                    log.warn("[{}][{}] Exceeded maximum action usage attempt no. {}",
                            agent, agent.getState().getStep(), attempt, e);
                    // If no action was resolved there is nothing to mark failed, so the phase ends
                    // with AgentLoopException.
                    if (action == null) {
                        throw new AgentLoopException(String.format("[%s][%s] Failed to perform action usage phase",
                                agent, agent.getState().getStep()), e);
                    }
                    String actionErrorMessage = String.format("Unexpected error occurred while executing tool by name: %s",
                            action.getToolName());
                    // Phase errors already carry a message naming the tool, such as "Failed to
                    // create tool by name: X", and that message is used. Any other exception gets
                    // the generic text.
                    if (e instanceof AgentPhaseException) {
                        actionErrorMessage = e.getMessage();
                    }
                    // Recording the failure on the action and returning lets the caller see a
                    // FAILED action instead of an exception.
                    action.setResult(new ActionResult(false, actionErrorMessage, "failed"));
                    action.setState(AgentActionState.FAILED);
                    action.setUpdated(LocalDateTime.now());
                    return;
                }
            }
        }
    }

    /**
     * Creates the tool for the agent's type from the parsed payload and runs it with a ToolContext
     * built from the shared context, the live agent state and the user message. It then copies
     * success and data into an ActionResult; for example, success false gives status "failed" and
     * state FAILED. Any other exception becomes an AgentPhaseException, which execute can retry.
     */
    private void executeTool(Action action, String toolName, Map<String, Object> payload, Agent agent, String userMessage) {
        try {
            log.info("[{}][{}] Invoking tool [{}]", agent, agent.getState().getStep(), toolName);
            Tool tool = toolRegistry.createTool(agent.getAgentType(), toolName, payload);

            ToolContext toolContext = new ToolContext(context, agent.getState(), userMessage);
            ToolResult result = tool.execute(toolContext);
            action.setResult(new ActionResult(result.success(), result.data(), result.success() ? "success" : "failed"));
            action.setState(result.success() ? AgentActionState.COMPLETED : AgentActionState.FAILED);
            action.setUpdated(LocalDateTime.now());

            log.trace("[{}][{}] Invoked tool [{}] with result: {}", agent, agent.getState().getStep(), toolName, result.data());
        } catch (GenerationCancelledException | UnrecoverableAgentException e) {
            throw e;
        } catch (ToolRegistry.ToolCreationException e) {
            throw new AgentPhaseException(String.format("Failed to create tool by name: %s", toolName), e);
        } catch (Exception e) {
            throw new AgentPhaseException(String.format("Unexpected error occurred while executing tool by name: %s", toolName), e);
        }
    }

}

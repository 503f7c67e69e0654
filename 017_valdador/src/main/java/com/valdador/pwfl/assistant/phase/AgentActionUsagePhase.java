/*
 * Runs the action that AgentActionPlanningPhase chose: it asks the LLM for the tool's parameters,
 * builds the tool from the registry and records the outcome on the action. It acts only when the
 * agent state names both a current task and a current action. The task must be found in the
 * state's task list, and the action in that task's actions. The LLM reply is parsed as a JSON map,
 * which becomes the tool's payload. Each handled outcome sets the action's result, state and
 * updated time together, so the action moves from PENDING to COMPLETED or FAILED.
 */
package com.valdador.pwfl.assistant.phase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.valdador.config.AIAssistantObjectMapper;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.agent.Agent;
import com.valdador.pwfl.assistant.message.responses.LlmAnalysisResponse;
import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.ActionResult;
import com.valdador.pwfl.assistant.model.AgentActionState;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolRegistry;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.prompting.LlmService;
import com.valdador.pwfl.impl.util.StringUtils;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentActionUsagePhase {
    private static final Logger log = LoggerFactory.getLogger(AgentActionUsagePhase.class);
    /**
     * This phase parses with its own AIAssistantObjectMapper instance, not the mapper held by the
     * context.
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

    /**
     * Lombok's SneakyThrows lets checked exceptions from the calls below leave execute without a
     * throws clause.
     */
    @SneakyThrows
    public void execute(Agent agent, String userMessage) {
        AgentState state = agent.getState();

        // Nothing is planned unless both UUIDs are set, so the phase returns before any LLM call.
        if (StringUtils.isBlank(state.getTask()) || StringUtils.isBlank(state.getAction())) {
            return;
        }

        String actionUsePrompt = agent.getActionUsePrompt();
        String useActionThoughtsRaw = llmService.chat(actionUsePrompt, userMessage);

        log.trace("[{}][{}] Action usage phase completed: {}", agent, agent.getState().getStep(), useActionThoughtsRaw);

        Optional<Task> foundTask = agent.getState()
            .getTasks()
            .stream()
            .filter(task -> task.getUuid().equals(state.getTask()))
            .findFirst();

        // A missing task or action only logs and returns, so the action is neither marked failed
        // nor given a result.
        if (foundTask.isEmpty()) {
            log.warn("[{}][{}] Could not find task by uuid: {}", agent, agent.getState().getStep(), state.getTask());
            return;
        }

        Optional<Action> foundAction = foundTask.get()
            .getActions()
            .stream()
            .filter(action -> action.getUuid().equals(state.getAction()))
            .findFirst();

        if (foundAction.isEmpty()) {
            log.warn("[{}][{}] Could not find action by uuid: {}", agent, agent.getState().getStep(), state.getAction());
            return;
        }

        Action action = foundAction.get();
        String toolName = action.getToolName();

        LlmAnalysisResponse<Map<String, Object>> useActionThoughts;
        // A reply that fails to parse marks the action FAILED with a result naming the tool, and
        // the tool is never created.
        try {
            useActionThoughts = objectMapper.readValue(
                useActionThoughtsRaw,
                new TypeReference<>() {
                });
        } catch (JsonProcessingException e) {
            log.error("[{}][{}] Failed to create tool: {}", agent, agent.getState().getStep(), toolName, e);
            action.setResult(new ActionResult(
                false,
                String.format("Error: Tool %s creation failed: %s", toolName, "Failed to create tool: " + toolName),
                "failed")
            );
            action.setState(AgentActionState.FAILED);
            action.setUpdated(LocalDateTime.now());
            return;
        }

        // The reply's result is the parameter map. For example, a result of {"query": "x"} becomes
        // the payload handed to the registry as is.
        Map<String, Object> toolParameters = useActionThoughts.getResult();

        executeTool(action, toolName, toolParameters, agent, userMessage);
    }

    private void executeTool(Action action, String toolName, Map<String, Object> payload, Agent agent, String userMessage) {
        try {
            log.info("[{}][{}] Invoking tool [{}]", agent, agent.getState().getStep(), toolName);

            // The registry picks the tool by the agent's type and by the tool name stored on the
            // action at planning time.
            Tool tool = toolRegistry.createTool(agent.getAgentType(), toolName, payload);
            ToolContext toolContext = new ToolContext(context, agent.getState(), userMessage);

            ToolResult result = tool.execute(toolContext);

            // The success flag drives both the status text and the state. True gives "success" and
            // COMPLETED, false gives "failed" and FAILED, and the tool's data is stored either
            // way.
            action.setResult(new ActionResult(
                result.success(),
                result.data(),
                result.success() ? "success" : "failed")
            );
            action.setState(result.success() ? AgentActionState.COMPLETED : AgentActionState.FAILED);
            action.setUpdated(LocalDateTime.now());

            log.trace("[{}][{}] Invoked tool [{}] with result: {}", agent, agent.getState().getStep(), toolName, result.data());
        } catch (ToolRegistry.ToolCreationException e) {
            log.error("[{}][{}] Failed to create tool: {}", agent, agent.getState().getStep(), toolName, e);
            action.setResult(new ActionResult(
                false,
                String.format("Error: Tool %s creation failed: %s", toolName, e.getMessage()),
                "failed")
            );
            action.setState(AgentActionState.FAILED);
            action.setUpdated(LocalDateTime.now());
        }
    }

}

/*
 * Runs one agent to completion on a working conversation and records the outcome in the agent's
 * state. `execute` checks for cancellation, clears the previous tool-call entries, and delegates
 * to `executeLoop`; for the main agent it also logs the conversation and the elapsed time, even
 * when the loop throws. Each step sends the system prompt, the growing input list and the agent's
 * tools to the model, then appends the model output and one output message per tool call to that
 * same list. The loop ends on a reply without tool calls, on a terminal tool, or when the step
 * limit is reached. Cancellation and unrecoverable errors propagate out of tool calls; other tool
 * errors are returned to the model as failed results.
 */
package com.valdador.pwfl.impl.assistant;

import com.valdador.pwfl.impl.assistant.agent.Agent;
import com.valdador.pwfl.impl.assistant.agent.AgentLoopException;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.impl.assistant.model.ActionResult;
import com.valdador.pwfl.impl.assistant.model.AgentConfig;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.ToolCallEntry;
import com.valdador.pwfl.impl.assistant.tools.FunctionToolBuilder;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolRegistry;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.handler.CancellationHandler;
import com.valdador.pwfl.prompting.InvalidDataLlmException;
import com.valdador.pwfl.prompting.LlmChatResponse;
import com.valdador.pwfl.prompting.LlmException;
import com.valdador.pwfl.prompting.LlmFunctionTool;
import com.valdador.pwfl.prompting.LlmService;
import com.valdador.pwfl.prompting.LlmToolCall;
import com.valdador.pwfl.prompting.ToolChatMessage;
import com.valdador.pwfl.prompting.ToolChoice;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.glowroot.agent.api.Instrumentation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agentic tool-calling loop. The whole working conversation is sent to the model on every step, together
 * with the agent's system prompt and the tools available for its type.
 *
 * <pre>
 * {@code
 * input = working conversation (history + user message)
 * loop:
 *   resp = llmService.chatWithTools(system prompt, input, tools, AUTO)
 *   if not resp.tool_calls:
 *       commit new conversation messages
 *       return model text as final answer
 *   for each tool call:
 *       look up + create tool with ToolContext
 *       execute tool, append function_call_output to the SAME input list
 *   if a terminal tool was called: commit input, return its output
 * throw if max_steps reached
 * }
 * </pre>
 */
public class AgentExecutor {
    private static final Logger log = LoggerFactory.getLogger(AgentExecutor.class);
    /**
     * Names of the tools whose call ends the loop for each agent type: `final_answer` for MAIN,
     * and `answer_to_agent` for VARIABLE and TRANSITION.
     */
    private static final Map<AgentType, Set<String>> TERMINAL_TOOLS = Map.of(
        AgentType.MAIN, Set.of("final_answer"),
        AgentType.VARIABLE, Set.of("answer_to_agent"),
        AgentType.TRANSITION, Set.of("answer_to_agent")
    );

    private final AgentContext context;
    private final AgentConfig config;
    private final LlmService llmService;
    private final ToolRegistry toolRegistry;
    private final CancellationHandler cancellationHandler;
    private final ConversationMessagesLogger conversationMessagesLogger;
    private final ToolCallMessageFactory toolCallMessageFactory;

    /**
     * Collaborators are copied out of the context once, so every run of this executor uses the
     * same registry, handler, logger and factory.
     */
    public AgentExecutor(AgentContext context) {
        this.context = context;
        this.config = context.getConfig();
        this.llmService = context.getLlmService();
        this.toolRegistry = context.getToolRegistry();
        this.cancellationHandler = context.getCancellationHandler();
        this.conversationMessagesLogger = context.getConversationMessagesLogger();
        this.toolCallMessageFactory = context.getToolCallMessageFactory();
    }

    @Instrumentation.TraceEntry(message = "Executing [{{0.getAgentType.toString}}] agent flow", timer = "Executing agent flow")
    public void execute(Agent agent, String userMessage) {
        throwIfCancelled();
        log.info("[{}] Executing agent", agent);

        AgentState state = agent.getState();
        // Cleared before the run so that the entries describe only the tool calls made by this
        // run.
        state.getToolCallEntries().clear();

        boolean isMainAgent = agent.getAgentType() == AgentType.MAIN;
        if (isMainAgent) {
            conversationMessagesLogger.logConversationMessages(
                agent, "before processing user prompt", state.getConversationMessages());
        }

        // The finally block also runs when the loop throws a cancellation or step-limit exception,
        // so the main agent's closing log and timing are always written.
        try {
            executeLoop(agent, userMessage);
        } finally {
            if (isMainAgent) {
                conversationMessagesLogger.logConversationMessages(
                    agent, "after processing user prompt", state.getConversationMessages());
                // `until` with SECONDS truncates the value; for example, a start at 10:00:00 and a
                // current time of 10:00:02.9 give 2.
                long processingDuration = agent.getState().getStartProcessingTime()
                    .until(LocalDateTime.now(), ChronoUnit.SECONDS);
                log.info("Main agent processing took: {}s", processingDuration);
            }
        }
    }

    private void executeLoop(Agent agent, String userMessage) {
        AgentState state = agent.getState();
        // Build a working conversation whose new messages can be committed at the end of the execution
        WorkingConversation conversation = new WorkingConversationBuilder()
            .state(state)
            .userMessage(userMessage)
            .mainAgent(agent.getAgentType() == AgentType.MAIN)
            .build();

        List<ToolDefinition> toolDefinitions = toolRegistry.getToolDefinitionsForAgentType(agent.getAgentType());
        List<LlmFunctionTool> functionTools = FunctionToolBuilder.build(toolDefinitions);
        Set<String> terminalTools = TERMINAL_TOOLS.get(agent.getAgentType());

        // Every append below goes to this list, and the whole list is resent on each step.
        // `commitNewMessages` is called on each normal exit and before the step-limit exception,
        // but not when a chat or cancellation exception leaves the method.
        List<Map<String, Object>> input = conversation.input();
        // Steps are numbered from 1. If maxSteps is zero or less, the body never runs and the
        // method commits and then throws straight away.
        for (int step = 1; step <= config.getMaxSteps(); step++) {
            state.setStep(step);
            throwIfCancelled();
            log.info("[{}][{}] Agent step", agent, step);

            final LlmChatResponse response;
            try {
                ToolChatMessage message = ToolChatMessage.builder()
                    .systemMessage(agent.getSystemPrompt())
                    .conversationHistory(input)
                    .tools(functionTools)
                    .toolChoice(ToolChoice.AUTO)
                    .build();
                response = llmService.chatWithTools(message);
            } catch (InvalidDataLlmException e) {
                // A retry uses up a step and resends the unchanged input. With maxSteps 5, invalid
                // data at step 3 moves on to step 4, while invalid data at step 5 throws
                // AgentLoopException.
                if (step != config.getMaxSteps()) {
                    log.warn("[{}][{}] LLM returned invalid data, retrying", agent, step, e);
                    continue;
                }
                throw new AgentLoopException(
                    String.format("[%s][%s] Failed to perform chat request after retries", agent, step), e);
            } catch (LlmException e) {
                throw new UnrecoverableAgentException(
                    String.format("[%s][%s] Failed to perform chat request", agent, step), e);
            }

            List<LlmToolCall> toolCalls = response.toolCalls();
            if (toolCalls.isEmpty()) {
                // Model finished without calling a tool. Use its text as the final answer
                log.info("[{}][{}] Model returned no tool calls, finishing", agent, step);
                // A null reply text becomes "Done."; the output is still appended before the
                // commit, so the final reply becomes part of the stored history.
                String content = response.content() != null ? response.content() : "Done.";
                state.setFinalAnswer(new ActionResult(true, content, "success"));
                appendModelOutput(input, response);
                conversation.commitNewMessages();
                return;
            }

            // The model's function_call items are appended before any tool output, so each
            // function_call_output follows the call with the same call_id.
            appendModelOutput(input, response);

            // Invoke tool calls
            ActionResult terminalResult = null;
            // Every call in the response is executed, even after a terminal one. If several
            // terminal calls appear, the last one decides the result.
            for (LlmToolCall call : toolCalls) {
                throwIfCancelled();
                Map<String, Object> parameters = toolCallMessageFactory.parseArguments(call.arguments());
                log.info("[{}][{}] Tool call: {} ({})", agent, step, call.name(), call.callId());

                ToolResult toolResult;
                ToolDefinition toolDefinition = toolRegistry
                    .findToolDefinition(agent.getAgentType(), call.name())
                    .orElse(null);

                // An unknown tool name yields a failed result that is sent back to the model, so
                // the model can recover on the next step instead of the loop failing.
                if (toolDefinition == null) {
                    toolResult = new ToolResult(false, String.format("Error: Tool '%s' is not defined.", call.name()));
                } else {
                    toolResult = invokeTool(toolDefinition, parameters, agent, userMessage);
                }

                String status = toolResult.success() ? "success" : "failed";
                // A null argument string is recorded as "{}" and null data as "", so entries never
                // hold nulls.
                state.getToolCallEntries().add(new ToolCallEntry(call.name(), status,
                    call.arguments() != null ? call.arguments() : "{}",
                    toolResult.data() != null ? toolResult.data() : ""));
                input.add(toolCallMessageFactory.buildFunctionCallOutput(call.callId(), status, toolResult.data()));

                // A terminal tool ends the loop even if it failed; its success flag and status
                // carry over into the final answer.
                if (terminalTools.contains(call.name())) {
                    terminalResult = new ActionResult(toolResult.success(), toolResult.data(), status);
                }
            }

            if (terminalResult != null) {
                log.info("[{}][{}] Terminal tool invoked, finishing", agent, step);
                state.setFinalAnswer(terminalResult);
                conversation.commitNewMessages();
                return;
            }
        }
        // agent loop exceeded the maximum number of steps
        conversation.commitNewMessages();

        throw new AgentLoopException(String.format(
            "[%s] Agent reached the maximum number of steps (%d) without finishing", agent, config.getMaxSteps()));
    }


    /**
     * Creates the tool from the parsed arguments and runs it with a ToolContext built from the
     * shared context, the agent's state and the user message. Cancellation and unrecoverable
     * errors are rethrown so they stop the loop. Creation errors return their message as a failed
     * result, and any other exception is logged and replaced by a generic message that names only
     * the tool.
     */
    private ToolResult invokeTool(ToolDefinition toolDefinition, Map<String, Object> parameters, Agent agent, String userMessage) {
        try {
            Tool tool = toolRegistry.createTool(toolDefinition, parameters);
            ToolContext toolContext = new ToolContext(context, agent.getState(), userMessage);
            return tool.execute(toolContext);
        } catch (GenerationCancelledException | UnrecoverableAgentException e) {
            throw e;
        } catch (ToolRegistry.ToolCreationException e) {
            return new ToolResult(false, e.getMessage());
        } catch (Exception e) {
            log.error("[{}] Unexpected error executing tool {}", agent, toolDefinition.getName(), e);
            String errorMessage = String.format("Unexpected error occurred while executing tool: %s",
                    toolDefinition.getName());
            return new ToolResult(false, errorMessage);
        }
    }

    /** Append the model's output items to the input so later steps keep the tool-call context. */
    private void appendModelOutput(List<Map<String, Object>> input, LlmChatResponse response) {
        // The model's own output items are preferred because they keep everything the model
        // returned, not just the tool calls.
        if (response.output() != null && !response.output().isEmpty()) {
            input.addAll(response.output());
            return;
        }
        // Fallback: rebuild a minimal function_call item so call_ids stay valid
        for (LlmToolCall call : response.toolCalls()) {
            Map<String, Object> functionCall = new HashMap<>();
            functionCall.put("type", "function_call");
            functionCall.put("call_id", call.callId());
            functionCall.put("name", call.name());
            functionCall.put("arguments", call.arguments() != null ? call.arguments() : "{}");
            input.add(functionCall);
        }
    }

    /**
     * Checked at the start of a run, at each step and before each tool call, so a cancellation
     * takes effect at the next of these points.
     */
    private void throwIfCancelled() {
        if (cancellationHandler.isCancelled()) {
            throw new GenerationCancelledException("Generation has been cancelled");
        }
    }
}

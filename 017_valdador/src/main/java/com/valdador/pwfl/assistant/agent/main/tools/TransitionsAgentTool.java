/*
 * Exposes a nested transition agent as a tool for the main agent. A JSON payload with one "query"
 * key is bound by Jackson, and execute first checks the query and the presence of an LlmService in
 * the tool context. It then runs a new TransitionAgent on the current process through an
 * AgentExecutor. The text form of the agent's final answer becomes a successful tool result.
 * Missing input, a missing service and any exception are reported as failed results with an error
 * message rather than thrown to the caller.
 */
package com.valdador.pwfl.assistant.agent.main.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.AgentExecutor;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.agent.transition.TransitionAgent;
import com.valdador.pwfl.assistant.model.ActionResult;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionsAgentTool implements Tool {

    /**
     * Registers the tool for the MAIN agent as transitions_agent. The description is an ordinary
     * string, so its \n escapes and leading spaces become part of the text the calling model
     * reads. The instruction is a text block that shows the expected { "query": ... } payload with
     * an example. Changing either text changes when and how the main agent delegates flow work.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.MAIN,
            "transitions_agent",
            "This tool is a specialized LLM agent for managing all aspects of the process flow. It is responsible for creating, modifying, and deleting transitions between activities, any acceptance buttons/buttons, and the logical conditions that govern the process path. You MUST delegate any user request related to the process flow/acceptance buttons/buttons and the logical conditions to this agent. The agent's capabilities include:\n            - **Acceptance Buttons/Buttons**: Creating, updating, deleting, checking existence of acceptance buttons/buttons. These buttons can be used as triggers in transition conditions.\n            - **Direct Transitions**: Creating a simple, unconditional path from one activity to another.\n            - **Gateway Transitions**: Setting up complex conditional flows from a source activity using gateways:\n            - **XOR Gateway**: For exclusive paths, where the process follows the first path whose condition is met. Conditions are MANDATORY for all paths.\n            - **AND Gateway**: For parallel paths, where the process follows all paths whose conditions are met. Conditions are optional; paths without conditions are always taken.\n            - **Complex Conditions**: Building simple or deeply nested logical conditions for gateway transitions. Conditions can be based on which acceptance button was pressed, the values of process variables (e.g., amount > 1000), or a combination of both using AND/OR logic.\n            - **Modifying Transitions**: Adding new conditional paths to an existing gateway.\n            - **Deleting Transitions**: Removing specific paths from a gateway or deleting the entire outgoing transition structure from an activity.\n            - **Ending the Process**: Designating a specific activity as the final step of the process.\n        \n            You MUST provide single complete instruction that represents a full logical task that is related to the process flow if you want to delegate the task to this agent. Avoid splitting the task into multiple smaller tasks (if possible) - if agent will get a complete instruction, he will be able to handle it properly and he will plan what to do with it by himself. After work is done, agent willinform you about results of your query.",
            """
            To invoke the agent, write { "query": "<your query>" }. Your query should be a clear and complete instruction that represents a full logical task that is related to the process flow. Avoid splitting the task into multiple smaller queries (e.g., first checking if an element exists, then acting on it). The agent can handle creating necessary elements (like buttons) and linking them in a single operation. For example: "From activity 'register_invoice', create 'Approve' and 'Reject' buttons. If 'Approve' is clicked, transition to 'approve_invoice'. If 'Reject' is clicked, end the process." Provide all necessary details in the query, such as:
            - Source and target activityIds.
            - Names for any new acceptance buttons or mentioned buttons in the user query.
            - Detailed conditions for transitions, including variableIds, operators, and values if applicable.""",
            TransitionsAgentTool.class
    );

    private static final Logger log = LoggerFactory.getLogger(TransitionsAgentTool.class);

    private final String query;

    /**
     * Jackson passes the "query" value from the payload. If that key is absent the query is null,
     * and execute rejects it.
     */
    @JsonCreator
    public TransitionsAgentTool(@JsonProperty("query") String query) {
        this.query = query;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // Rejects null and whitespace-only queries before the context is touched, so an empty
        // request costs no agent run.
        if (query == null || query.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting a non-empty \"query\" string.");
        }

        // This guard checks the context before anything is built. When no LlmService is present,
        // no transition agent is created and a failed result is returned with a fixed message.
        if (toolContext.getLlmService() == null) {
            return new ToolResult(false, "Error: LlmService not available in context.");
        }

        try {
                AgentContext context = toolContext.getContext();
                // The agent is built from the shared AgentContext and the process being edited.
                // The executor uses the same context, so both work on one conversation context.
                TransitionAgent transitionAgent = new TransitionAgent(context, toolContext.getProcess());
                final AgentExecutor agentExecutor = new AgentExecutor(context);

                // The answer is read from the agent's state right after this returns, so the run
                // is expected to be finished by then.
                agentExecutor.execute(transitionAgent, query);

                final ActionResult finalAnswer = transitionAgent.getState().getFinalAnswer();
                // This fallback text is returned, still marked successful, when the agent ends
                // without a final answer.
                String response = "Could not return final answer";

                if (finalAnswer != null) {
                    // The answer data is turned into text with toString. If the data is null, this
                    // throws, and the catch below reports it as a failure.
                    response = finalAnswer.getData().toString();
                }

                return new ToolResult(true, response);

        } catch (Exception e) {
            // Every exception, whether from construction, execution or reading the answer, is
            // logged and returned as a failed result. A null message shows up as "Error executing
            // agent: null".
            log.error("Failed to execute transitions agent", e);
            return new ToolResult(false, "Error executing agent: " + e.getMessage());
        }
    }

    /**
     * Returns the query unchanged from construction.
     */
    public String getQuery() {
        return query;
    }
}

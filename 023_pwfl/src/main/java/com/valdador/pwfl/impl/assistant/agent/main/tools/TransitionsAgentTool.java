/*
 * Offers the main agent a sub-agent for the process flow (transitions, XOR and AND gateways,
 * acceptance buttons and conditions) as a callable tool. Jackson fills the single "query" field
 * from the model's payload. execute checks that query, requires an LLM service in the tool
 * context, then runs a new TransitionAgent on the process through an AgentExecutor built from the
 * shared context. The agent's final answer is converted into a ToolResult. Cancellation and
 * unrecoverable agent errors propagate, and other problems come back as unsuccessful results.
 */
package com.valdador.pwfl.impl.assistant.agent.main.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentExecutor;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.GenerationCancelledException;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.impl.assistant.agent.transition.TransitionAgent;
import com.valdador.pwfl.impl.assistant.model.ActionResult;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One query per instance. The agent is built fresh inside each execute call, so nothing carries
 * over between calls.
 */
public class TransitionsAgentTool implements Tool {

    private static final Logger log = LoggerFactory.getLogger(TransitionsAgentTool.class);

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.MAIN,
            "transitions_agent",
            """
            This tool is a specialized LLM agent for managing all aspects of the process flow. It is responsible for creating, modifying, and deleting transitions between activities, any acceptance buttons/buttons, and the logical conditions that govern the process path. Delegate any user request related to the process flow/acceptance buttons/buttons and the logical conditions to this agent. The agent's capabilities include:
            \t\t\t\t- **Acceptance Buttons/Buttons**: Creating, updating, deleting, checking existence of acceptance buttons/buttons. These buttons can be used as triggers in transition conditions.
            \t\t\t\t- **Direct Transitions**: Creating a simple, unconditional path from one activity to another.
            \t\t\t\t- **Gateway Transitions**: Setting up complex conditional flows from a source activity using gateways:
            \t\t\t\t- **XOR Gateway**: For exclusive paths, where the process follows the first path whose condition is met. Conditions are MANDATORY for all paths.
            \t\t\t\t- **AND Gateway**: For parallel paths, where the process follows all paths whose conditions are met. Conditions are optional; paths without conditions are always taken.
            \t\t\t\t- **Complex Conditions**: Building simple or deeply nested logical conditions for gateway transitions. Conditions can be based on which acceptance button was pressed, the values of process variables (e.g., amount > 1000), or a combination of both using AND/OR logic.
            \t\t\t\t- **Modifying Transitions**: Adding new conditional paths to an existing gateway.
            \t\t\t\t- **Deleting Transitions**: Removing specific paths from a gateway or deleting the entire outgoing transition structure from an activity. Tool returns a summary of agent's work in natural language.""",
            """
            To invoke the agent, write { "query": "<your query>" }. Your query should be a clear and complete instruction representing a full logical task related to the process flow (transitions, gateways, acceptance buttons, conditions). Provide all necessary details: source/target activityIds, button names, conditions with variableIds/operators/values.""",
            TransitionsAgentTool.class,
            """
            {
              "type": "object",
              "properties": {
                "query": {
                  "type": "string",
                  "description": "A clear and complete instruction representing a full logical task related to the process flow (transitions, gateways, acceptance buttons, conditions). Provide all necessary details: source/target activityIds, button names, conditions with variableIds/operators/values. Naming rules for every acceptance button name you include here: (1) write the name in the SAME natural language the user is currently using in the conversation (e.g. Polish user → Polish names, English user → English names) and never mix languages within one process; (2) use short human-readable Title Case phrases, typically a single verb or short verb phrase (e.g. Polish: 'Zatwierdź', 'Do poprawy', 'Odrzuć'; English: 'Approve', 'Send back', 'Reject'); (3) NEVER use programmer-style identifiers such as snake_case, camelCase or SCREAMING_CASE."
                }
              },
              "required": ["query"],
              "additionalProperties": false
            }
            """
    );

    private final String query;

    /**
     * Jackson passes the payload's "query" here. A payload without that key gives null, which
     * execute turns into an error result.
     */
    @JsonCreator
    public TransitionsAgentTool(@JsonProperty("query") String query) {
        this.query = query;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // A null or whitespace-only query fails at once, before any service check or agent run.
        if (query == null || query.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting a non-empty \"query\" string.");
        }

        // Checked before any agent exists, so a missing service gives a fixed error result without
        // starting a run.
        if (toolContext.getLlmService() == null) {
            return new ToolResult(false, "Error: LlmService not available in context.");
        }

        try {
            AgentContext context = toolContext.getContext();
            // This agent is built from the process alone, and the shared context is passed only to
            // the executor.
            TransitionAgent transitionAgent = new TransitionAgent(toolContext.getProcess());
            AgentExecutor agentExecutor = new AgentExecutor(context);
            agentExecutor.execute(transitionAgent, query);

            ActionResult finalAnswer = transitionAgent.getState().getFinalAnswer();

            // If the run finished without storing a final answer in the agent's state, the call is
            // reported as failed.
            if (finalAnswer == null) {
                return new ToolResult(false, "Could not return final answer");
            }

            // The success flag comes from the answer even when its data is null. A successful
            // answer with no data is returned as success with the text "Could not return final
            // answer".
            String response = finalAnswer.getData() != null ? finalAnswer.getData().toString() : "Could not return final answer";
            return new ToolResult(finalAnswer.isSuccess(), response);
        } catch (GenerationCancelledException | UnrecoverableAgentException e) {
            throw e;
        } catch (Exception e) {
            // Other exceptions are logged with their stack trace, and only the message text,
            // possibly null, is returned to the model.
            log.error("Failed to execute transitions agent", e);
            return new ToolResult(false, "Error executing agent: " + e.getMessage());
        }
    }

    /**
     * Returns the query exactly as Jackson set it, including null or blank values.
     */
    public String getQuery() {
        return query;
    }
}

/*
 * Offers the main agent a sub-agent for the process, its roles, activities and variables, as a
 * callable tool. Jackson builds the tool from a JSON payload with one "query" string. execute then
 * runs that query through a new VariableAgent, driven by an AgentExecutor over the caller's
 * context and process. The sub-agent's final answer becomes the ToolResult. Blank input, a missing
 * answer or an ordinary exception becomes a failed result, while cancellation and unrecoverable
 * agent errors are rethrown.
 */
package com.valdador.pwfl.impl.assistant.agent.main.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.AgentExecutor;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.GenerationCancelledException;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.impl.assistant.agent.variable.VariableAgent;
import com.valdador.pwfl.impl.assistant.model.ActionResult;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance carries one query. The agent it drives is created inside each execute call, so no
 * agent state is kept between calls.
 */
public class ActivitiesVariablesAgentTool implements Tool {

    private static final Logger log = LoggerFactory.getLogger(ActivitiesVariablesAgentTool.class);

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.MAIN,
            "activities_variables_agent",
            """
            This tool is a specialized LLM agent for managing the core components of a business process map. It is responsible for creating, modifying, deleting, and retrieving information about the process itself, its steps (activities), and its data fields (variables).
            \t\tThe agent's capabilities include:
            - **Process Management**: Setting and retrieving the process name and ID.
            - **Role Management**: Creating, updating, deleting, and listing roles (User participants). Roles must exist before activities can be created. Deleting a role cascades: it removes every activity in that role and cleans up all transitions to/from those activities.
            - **Activity Management**: Creating, updating, deleting, and searching for activities.
            - **Variable Management**: Creating, updating, deleting, and searching for variables.
            - **Assigning Variables to Activities**: Assigning variables to specific activities and defining their visibility. Tool returns a summary of agent's work in natural language.
            - **Assigning Roles to Activities**: Moving an existing activity to a different existing role. Tool returns a summary of agent's work in natural language.
            """,
            """
            To invoke the agent, write { "query": "<your query>" }. Your query should be a clear and complete instruction representing a full logical task related to the process components (process name, activities, variables, variable assignments). Provide all necessary details: names of new/existing activities/variables, variable types, visibility types for assignments.""",
            ActivitiesVariablesAgentTool.class,
            """
            {
              "type": "object",
              "properties": {
                "query": {
                  "type": "string",
                  "description": "A clear and complete instruction representing a full logical task related to the process components (process name, roles, activities, variables, variable assignments, role assignments). Provide all necessary details: names of new/existing roles/activities/variables, variable types, visibility types for assignments, and which activities belong to which role. Naming rules for every process/role/activity/variable name you include here: (1) write the name in the SAME natural language the user is currently using in the conversation (e.g. Polish user → Polish names, English user → English names) and never mix languages within one process; (2) use human-readable Title Case noun phrases in the nominative case (e.g. Polish role names: 'Księgowa', 'Akceptujący'; Polish activity/variable names: 'Rejestracja faktury', 'Numer faktury', 'Kwota brutto'; English: 'Accountant', 'Approver', 'Invoice registration', 'Invoice number', 'Gross amount'); (3) NEVER use programmer-style identifiers such as snake_case, camelCase, SCREAMING_CASE or dotted paths (do NOT emit 'invoice_number', 'invoiceNumber', 'INVOICE_NUMBER', 'amount.net'); (4) reuse the exact wording the user used whenever they named something explicitly."
                }
              },
              "required": ["query"],
              "additionalProperties": false
            }
            """
    );

    private final String query;

    /**
     * Jackson calls this with the payload's "query" value. A payload without that key leaves the
     * field null, which execute rejects.
     */
    @JsonCreator
    public ActivitiesVariablesAgentTool(@JsonProperty("query") String query) {
        this.query = query;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // Bad input is returned as a failed result rather than thrown, so the message reaches the
        // caller as ordinary tool output.
        if (query == null || query.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting a non-empty \"query\" string.");
        }

        try {
            AgentContext context = toolContext.getContext();
            // The agent gets the caller's context and process, and the executor is built on the
            // same context. The answer is later read from the agent's own state, not from the
            // executor.
            VariableAgent variableAgent = new VariableAgent(context, toolContext.getProcess());
            AgentExecutor agentExecutor = new AgentExecutor(context);
            agentExecutor.execute(variableAgent, query);

            ActionResult finalAnswer = variableAgent.getState().getFinalAnswer();

            // A run that ends without a final answer in the agent's state counts as a failure.
            if (finalAnswer == null) {
                return new ToolResult(false, "Could not return final answer");
            }

            // A final answer with no data keeps its own success flag and only its text is
            // replaced. A successful answer with null data still yields a successful result
            // reading "Could not return final answer".
            String response = finalAnswer.getData() != null ? finalAnswer.getData().toString() : "Could not return final answer";
            return new ToolResult(finalAnswer.isSuccess(), response);
        } catch (GenerationCancelledException | UnrecoverableAgentException e) {
            throw e;
        } catch (Exception e) {
            log.error("Failed to execute activities/variables agent", e);
            return new ToolResult(false, "Error executing agent: " + e.getMessage());
        }
    }

    public String getQuery() {
        return query;
    }
}

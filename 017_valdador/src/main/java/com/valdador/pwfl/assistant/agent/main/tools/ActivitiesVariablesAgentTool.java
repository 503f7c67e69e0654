/*
 * Wraps a nested variable agent as a tool the main agent can call. Jackson builds an instance from
 * a JSON payload holding a single query, and execute runs a fresh VariableAgent over the current
 * process through an AgentExecutor. The agent's recorded final answer is turned into text and
 * handed back as the tool result, so the caller sees only that answer and not the nested steps.
 * Blank queries and any exception become failed results instead of propagating.
 */
package com.valdador.pwfl.assistant.agent.main.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.AgentExecutor;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.agent.variable.VariableAgent;
import com.valdador.pwfl.assistant.model.ActionResult;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitiesVariablesAgentTool implements Tool {

    /**
     * Registers the tool for the MAIN agent under the name activities_variables_agent. The first
     * text block tells the calling model when to delegate here, and the second tells it how to
     * shape the payload. The wording is prompt input, so editing it changes what the calling model
     * does, not how the Java runs.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.MAIN,
            "activities_variables_agent",
            """
                    This tool is a specialized LLM agent for managing the core components of a business process map. It is responsible for creating, modifying, deleting, and retrieving information about the process itself, its steps (activities), and its data fields (variables). You MUST delegate any user request related to these components to this agent. The agent's capabilities include:
                    - **Process Management**: Setting and retrieving the process name.
                    - **Activity Management**: Creating, updating, deleting, and searching for activities. Activities represent individual steps or tasks within the process.
                    - **Variable Management**: Creating, updating, deleting, and searching for variables. Variables represent data fields on forms within activities (e.g., invoice number, amount, date). Variables do not represent acceptance buttons or buttons!.
                    - **Assigning Variables to Activities**: Assigning variables to specific activities and defining their visibility (e.g., editable, read-only, hidden). This determines what data is available and how it can be interacted with at each process stage.
                    
                    You MUST provide a single, complete instruction that represents a full logical task related to the process components if you want to delegate the task to this agent. Avoid splitting the task into multiple smaller tasks (if possible) - if the agent receives a complete instruction, it will be able to handle it properly and plan what to do with it by itself. After the work is done, the agent will inform you about the results of your query.""",
            """
                    To invoke the agent, write { "query": "<your query>" }. Your query should be a clear and complete instruction that represents a full logical task related to the process components. Avoid splitting the task into multiple smaller queries. The agent can handle creating the necessary elements and assigning them in a single operation. For example: "Create a new activity named 'Invoice Approval' and add two variables to it: 'Invoice Amount' of type FLOAT and 'Approval Justification' of type STRING. Set 'Invoice Amount' as read-only and 'Approval Justification' as editable." Provide all necessary details in the query, such as:
                    - Names for new activities or variables.
                    - Names for new variables (e.g., 'STRING', 'INTEGER', 'DATE').
                    - For assignments variables to activities, specify the names of activites and variables (also visibility type if provided by user)""",
            ActivitiesVariablesAgentTool.class
    );

    private static final Logger log = LoggerFactory.getLogger(ActivitiesVariablesAgentTool.class);

    private final String query;

    /**
     * Jackson calls this constructor with the value of the payload's "query" key. A payload
     * without that key gives a null query, which execute rejects before doing any work.
     */
    @JsonCreator
    public ActivitiesVariablesAgentTool(@JsonProperty("query") String query) {
        this.query = query;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // Null and whitespace-only queries are both refused here (for example "   " is blank), so
        // the nested agent is never started without an instruction.
        if (query == null || query.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting a non-empty \"query\" string.");
        }

        try {
            AgentContext context = toolContext.getContext();

            // A new agent and executor are built on every call, and the final answer below is read
            // from this same agent instance. Only the AgentContext and the process come from the
            // tool context.
            VariableAgent variableAgent = new VariableAgent(context, toolContext.getProcess());
            final AgentExecutor agentExecutor = new AgentExecutor(context);

            // The final answer is read as soon as execute returns, so this call is expected to
            // have run the agent to completion by then.
            agentExecutor.execute(variableAgent, query);

            final ActionResult finalAnswer = variableAgent.getState().getFinalAnswer();
            // This default reply is kept when the agent finishes without recording a final answer,
            // and the result is still marked as a success in that case.
            String response = "Could not return final answer";

            if (finalAnswer != null) {
                // If the answer carries no data, this toString throws, and the catch below turns
                // that into a failed result.
                response = finalAnswer.getData().toString();
            }

            return new ToolResult(true, response);

        } catch (Exception e) {
            // Any exception from building or running the agent is logged with its stack trace and
            // returned as text. An exception without a message gives "Error executing agent:
            // null".
            log.error("Failed to execute activities/variables agent", e);
            return new ToolResult(false, "Error executing agent: " + e.getMessage());
        }
    }

    /**
     * Returns the query as bound from the payload. The field is final, so it never changes after
     * construction.
     */
    public String getQuery() {
        return query;
    }
}

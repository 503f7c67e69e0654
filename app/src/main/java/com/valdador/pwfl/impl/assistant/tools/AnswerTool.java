/*
 * One tool class backs three definitions that share one schema. The registry tells them apart by
 * agent type and binds the "answer" argument. execute returns the answer unchanged as a successful
 * result, and a blank or missing answer gives a failed result with an error text instead.
 */
package com.valdador.pwfl.impl.assistant.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.impl.assistant.AgentType;

/**
 * The terminal tool of each agent: the main agent's final_answer to the user, a sub-agent's
 * answer_to_agent to the main agent. Its answer becomes the agent's final answer.
 */
public class AnswerTool implements Tool {

    /**
     * Shared by all three definitions, so each of them takes exactly one required string,
     * "answer".
     */
    private static final String SCHEMA = """
            {
              "type": "object",
              "properties": {
                "answer": { "type": "string", "description": "The summary of the work done, or why it could not be done." }
              },
              "required": ["answer"],
              "additionalProperties": false
            }
            """;

    public static final ToolDefinition FINAL_ANSWER = new ToolDefinition(AgentType.MAIN, "final_answer",
            "Sends the user the summary of the work done and ends the processing of the request.",
            "To answer write { \"answer\": \"<summary>\" }.", AnswerTool.class, SCHEMA);

    /**
     * The VARIABLE and TRANSITION definitions have the same name, "answer_to_agent". They stay
     * apart only because the registry matches on agent type as well as name.
     */
    public static final ToolDefinition VARIABLE_ANSWER = new ToolDefinition(AgentType.VARIABLE, "answer_to_agent",
            "Reports the work done to the main agent and ends your work.",
            "To report write { \"answer\": \"<report with the ids of what was created or changed>\" }.", AnswerTool.class, SCHEMA);

    public static final ToolDefinition TRANSITION_ANSWER = new ToolDefinition(AgentType.TRANSITION, "answer_to_agent",
            "Reports the work done to the main agent and ends your work.",
            "To report write { \"answer\": \"<report of the flow that was created or changed>\" }.", AnswerTool.class, SCHEMA);

    private final String answer;

    @JsonCreator
    public AnswerTool(@JsonProperty("answer") String answer) {
        this.answer = answer;
    }

    @Override
    public ToolResult execute(ToolContext context) {
        // A missing "answer" key binds as null, and this check turns both null and whitespace-only
        // text into a failure.
        if (answer == null || answer.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting a non-empty \"answer\" string.");
        }
        return new ToolResult(true, answer);
    }
}

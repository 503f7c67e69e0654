/*
 * Defines the answer tool once for each agent type. When run, it returns its answer as a
 * successful result, or a failed result when the answer is missing or blank. The payload's
 * "answer" field is bound through the JSON constructor.
 */
package com.valdador.pwfl.assistant.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;

/**
 * The last action of each agent, which AgentExecutor ends on: the main agent's final_answer to the
 * user, a sub-agent's answer_to_agent to the main agent. Its answer becomes the agent's final
 * answer.
 */
public class AnswerTool implements Tool {

    /**
     * All three definitions share this class, and the agent type decides which one an agent is
     * offered. Two of them share the name answer_to_agent and are told apart only by their type.
     */
    public static final ToolDefinition FINAL_ANSWER = new ToolDefinition(AgentType.MAIN, "final_answer",
            "Sends the user the summary of the work done and ends the processing of the request.",
            "To answer write { \"answer\": \"<summary>\" }.", AnswerTool.class);

    public static final ToolDefinition VARIABLE_ANSWER = new ToolDefinition(AgentType.VARIABLE, "answer_to_agent",
            "Reports the work done to the main agent and ends your work.",
            "To report write { \"answer\": \"<report with the ids of what was created or changed>\" }.", AnswerTool.class);

    public static final ToolDefinition TRANSITION_ANSWER = new ToolDefinition(AgentType.TRANSITION, "answer_to_agent",
            "Reports the work done to the main agent and ends your work.",
            "To report write { \"answer\": \"<report of the flow that was created or changed>\" }.", AnswerTool.class);

    private final String answer;

    @JsonCreator
    public AnswerTool(@JsonProperty("answer") String answer) {
        this.answer = answer;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // A null, empty or whitespace-only answer, e.g. " ", fails with a message asking for a
        // non-empty string instead of ending the agent.
        if (answer == null || answer.isBlank()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting a non-empty \"answer\" string.");
        }
        return new ToolResult(true, answer);
    }
}

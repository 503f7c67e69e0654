package com.valdador.pwfl.impl.assistant.model;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * The property names must stay in field order. maxSteps is an Integer and may be null.
 */
@Builder
@AllArgsConstructor
@Getter
public class AgentConfig {
    /**
     * Maximum number of steps the agent can take
     */
    private Integer maxSteps;

    /**
     * Name of the AI model being used
     */
    private String aiName;

    /**
     * Username of the current user
     */
    private String username;
}

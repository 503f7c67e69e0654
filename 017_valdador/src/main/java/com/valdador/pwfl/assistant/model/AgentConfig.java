/*
 * Immutable agent run settings built with Lombok: maxSteps, aiName and username, each of which can
 * be null.
 */
package com.valdador.pwfl.assistant.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class AgentConfig {

    private Integer maxSteps;

    private String aiName;

    private String username;
}

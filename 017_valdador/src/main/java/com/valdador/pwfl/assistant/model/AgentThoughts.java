/*
 * Immutable holder of agent thoughts, carrying only the process map as text.
 */
package com.valdador.pwfl.assistant.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class AgentThoughts {

    String processMap;

}

/*
 * Immutable value holding one string, built via builder or constructor.
 */
package com.valdador.pwfl.impl.assistant.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class AgentThoughts {

    String processMap;

}

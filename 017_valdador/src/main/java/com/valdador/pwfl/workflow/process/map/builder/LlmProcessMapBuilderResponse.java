/*
 * Binds the JSON plan reply: only function_call_plan is mapped, into a FunctionCall list, and
 * other keys such as reasoning are ignored.
 */
package com.valdador.pwfl.workflow.process.map.builder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.workflow.process.map.builder.function.FunctionCall;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
record LlmProcessMapBuilderResponse(
        @JsonProperty("function_call_plan")
        List<FunctionCall> functionCalls
) {
}

/*
 * Pairs a function name with its arguments, each looked up by argument name.
 */
package com.valdador.pwfl.workflow.process.map.builder.function;

import java.util.Map;

public record FunctionCall(String functionName, Map<String, FunctionCallArgument> arguments) {
}

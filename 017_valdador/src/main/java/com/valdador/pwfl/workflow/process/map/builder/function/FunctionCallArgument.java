/*
 * Holds one argument value as plain text, tagged with its FunctionCallArgumentType.Type.
 */
package com.valdador.pwfl.workflow.process.map.builder.function;

public record FunctionCallArgument(FunctionCallArgumentType.Type type, String value) {
}

/*
 * One tool call the LLM requested: call id, tool name and raw argument string.
 */
package com.valdador.pwfl.prompting;

public record LlmToolCall(String callId, String name, String arguments) {
}

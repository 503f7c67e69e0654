/*
 * Names a tool offered to the LLM, with its description and parameters as JSON text.
 */
package com.valdador.pwfl.prompting;

public record LlmFunctionTool(String name, String description, String parametersJson) {
}

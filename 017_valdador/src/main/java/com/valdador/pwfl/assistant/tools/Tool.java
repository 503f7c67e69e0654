/*
 * Declares the one operation every tool offers: run against a ToolContext and return a ToolResult.
 */
package com.valdador.pwfl.assistant.tools;

public interface Tool {

    ToolResult execute(ToolContext toolContext);

}

/*
 * Contract for an assistant action that runs against a ToolContext and returns a ToolResult.
 */
package com.valdador.pwfl.impl.assistant.tools;

public interface Tool {

    ToolResult execute(ToolContext context);

}

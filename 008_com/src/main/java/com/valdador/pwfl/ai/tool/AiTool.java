/*
 * A tool describes itself through define and runs through execute on JSON input.
 */
package com.valdador.pwfl.ai.tool;

public interface AiTool {
    void define(AiToolBuilder aiToolBuilder);

    String execute(String inputJson);
}

/*
 * Outcome of a tool run: a success flag plus optional data text.
 */
package com.valdador.pwfl.impl.assistant.tools;

public record ToolResult(boolean success, String data) {

    /**
     * Leaves data null, for results that carry only the flag.
     */
    public ToolResult(boolean success) {
        this(success, null);
    }

}

/*
 * Holds a success flag plus optional text data; the one-argument constructor sets data to null.
 */
package com.valdador.pwfl.assistant.tools;

public record ToolResult(boolean success, String data) {

    public ToolResult(boolean success) {
        this(success, null);
    }

}

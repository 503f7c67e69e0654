/*
 * Holds one tool call's name, status, argument text and result data, fixed at construction. Lombok
 * generates the getters, and @ConstructorProperties names the constructor parameters for
 * bean-aware mappers.
 */
package com.valdador.pwfl.impl.assistant.model;

import lombok.Getter;

import java.beans.ConstructorProperties;

@Getter
public class ToolLogEntry {
    private final String tool;
    private final String status;
    private final String arguments;
    private final String data;

    @ConstructorProperties({"tool", "status", "arguments", "data"})
    public ToolLogEntry(String tool, String status, String arguments, String data) {
        this.tool = tool;
        this.status = status;
        this.arguments = arguments;
        this.data = data;
    }
}

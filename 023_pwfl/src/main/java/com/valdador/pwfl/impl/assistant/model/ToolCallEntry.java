/*
 * Immutable holder of one tool call's name, status, arguments and result text, with Lombok
 * generating a getter for each field.
 */
package com.valdador.pwfl.impl.assistant.model;

import java.beans.ConstructorProperties;

import lombok.Getter;

@Getter
public class ToolCallEntry {
	private final String tool;
	private final String status;
	private final String arguments;
	private final String data;

	/**
	 * Names the parameters so bean-based deserializers can call this constructor.
	 */
	@ConstructorProperties({"tool", "status", "arguments", "data"})
	public ToolCallEntry(String tool, String status, String arguments, String data) {
		this.tool = tool;
		this.status = status;
		this.arguments = arguments;
		this.data = data;
	}
}

package com.valdador.pwfl.workflow.activity.transfer.replacement.process.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A variable of a process definition that can be assigned to user information: its id and translated name.
 */
@Getter
@AllArgsConstructor
public class VariableDto {
	private final String id;
	private final String name;
}

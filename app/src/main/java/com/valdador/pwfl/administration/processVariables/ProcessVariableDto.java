package com.valdador.pwfl.administration.processVariables;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A variable of a process definition as the administration's API lists it: its id, translated name, translated type and
 * whether it holds an array.
 */
@Getter
@AllArgsConstructor
public class ProcessVariableDto {

	private final String variableId;
	private final String variableName;
	private final String type;
	private final Boolean isArray;
}

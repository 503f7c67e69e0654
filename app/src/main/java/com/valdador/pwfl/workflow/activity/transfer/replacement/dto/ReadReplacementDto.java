package com.valdador.pwfl.workflow.activity.transfer.replacement.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A replacement variable as the administration lists it: the variable's id and translated name, its user information
 * type translated.
 */
@Getter
@AllArgsConstructor
public class ReadReplacementDto {
	private final Long id;
	private final String variableId;
	private final String variableName;
	private final String type;
}

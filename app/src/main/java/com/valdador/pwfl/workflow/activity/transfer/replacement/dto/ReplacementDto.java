package com.valdador.pwfl.workflow.activity.transfer.replacement.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A replacement variable as the replacement screen shows it.
 */
@Getter
@AllArgsConstructor
public class ReplacementDto {
	private final Long id;
	private final String processDefId;
	private final String variableId;
	private final String variableName;
	private final String type;
}

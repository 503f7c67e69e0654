package com.valdador.pwfl.workflow.activity.transfer.replacement.dto;

import lombok.Data;

/**
 * A replacement variable to be assigned: the variable and the name of its user information type.
 */
@Data
public class NewReplacementDto {
	private String processDefId;
	private String variableId;
	private String type;
}

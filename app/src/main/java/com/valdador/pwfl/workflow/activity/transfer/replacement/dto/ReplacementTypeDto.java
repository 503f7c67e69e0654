package com.valdador.pwfl.workflow.activity.transfer.replacement.dto;

import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.ReplacementType;

import lombok.Data;

/**
 * A replacement type by its value, with its text for the user.
 */
@Data
public class ReplacementTypeDto {
	private final String value;
	private String text;

	public static ReplacementTypeDto from(ReplacementType type) {
		return new ReplacementTypeDto(type.getValue());
	}
}

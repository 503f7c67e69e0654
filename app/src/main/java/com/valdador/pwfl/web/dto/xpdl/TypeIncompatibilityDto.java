package com.valdador.pwfl.web.dto.xpdl;

import lombok.Builder;
import lombok.Getter;

/**
 * A variable of a process whose new type its stored values in the process's index table cannot keep.
 */
@Getter
@Builder
public class TypeIncompatibilityDto {

	private final String processDefId;
	private final String variableId;
}

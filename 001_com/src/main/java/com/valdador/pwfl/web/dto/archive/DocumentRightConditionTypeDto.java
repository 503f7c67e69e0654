/*
 * Read-only value made through its Lombok builder, holding a name, a value and two visibility
 * flags.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class DocumentRightConditionTypeDto {

	private String name;
	private String value;
	private boolean indexVisible;
	private boolean comparisonVisible;
}

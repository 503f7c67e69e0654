package com.valdador.pwfl.workflow.process;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A kind of process a user may see or start: a process definition with its translated name and
 * description.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessType {

	private String processDefId;
	private String packageId;
	private String name;
	private String description;
	private String translatedAbbreviation;
	private String icon;
	private String iconColor;
}

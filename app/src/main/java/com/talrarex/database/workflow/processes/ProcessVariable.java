package com.talrarex.database.workflow.processes;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A variable of a process definition as the administration lists it: its id, translated name,
 * translated type and whether it holds an array.
 */
@Getter
@AllArgsConstructor
public class ProcessVariable {

	private final String id;
	private final String name;
	private final String type;
	private final Boolean array;
}

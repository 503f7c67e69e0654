package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A process type: a process definition of a package loaded in the engine, by its id.
 */
@Getter
@AllArgsConstructor
public class ProcessTypesTable {

	private final String sProcessTypeName;
}

package com.valdador.pwfl.workflow.process;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A process variable indexed for search, by id and name.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessIndex {

	private String id;
	private String name;
}

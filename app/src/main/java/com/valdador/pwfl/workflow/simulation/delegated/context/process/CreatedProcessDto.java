package com.valdador.pwfl.workflow.simulation.delegated.context.process;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A process a simulation created and started, with the activities its start left open. The program
 * and each simulation share this class: its package is loaded by the program's class loader alone.
 */
@Getter
@Builder
public class CreatedProcessDto {

	private final String packageId;
	private final String processId;
	private final List<String> openedActivityIds;
}

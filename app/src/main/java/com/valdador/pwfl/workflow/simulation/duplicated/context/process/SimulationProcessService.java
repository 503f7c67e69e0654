/*
 * Creates processes in a simulation, returning the shared CreatedProcessDto, which SimulationProxy
 * passes back unwrapped.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.process;

import com.valdador.pwfl.workflow.simulation.delegated.context.process.CreatedProcessDto;

/**
 * The processes of a simulation.
 */
public interface SimulationProcessService {

	CreatedProcessDto createProcess(String packageId, String processDefinitionId);
}

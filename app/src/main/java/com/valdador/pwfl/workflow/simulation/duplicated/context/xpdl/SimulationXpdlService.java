package com.valdador.pwfl.workflow.simulation.duplicated.context.xpdl;

/**
 * The XPDL packages of a simulation.
 */
public interface SimulationXpdlService {

	void uploadXPDL(String fileName, String xpdl);
}

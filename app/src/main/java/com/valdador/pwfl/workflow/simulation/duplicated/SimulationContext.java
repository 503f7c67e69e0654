package com.valdador.pwfl.workflow.simulation.duplicated;

import com.valdador.pwfl.workflow.simulation.duplicated.context.activity.SimulationActivityService;

/**
 * The services of a running simulation.
 */
public interface SimulationContext {

	SimulationActivityService getActivityService();

}

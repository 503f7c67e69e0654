package com.valdador.pwfl.workflow.simulation.duplicated.context.activity;

import java.util.Map;

/**
 * The activities of a simulated process.
 */
public interface SimulationActivityService {

	Map<String, Object> getActivityContext(String processId, String activityId);

}

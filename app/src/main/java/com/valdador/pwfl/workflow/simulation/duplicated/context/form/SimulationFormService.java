package com.valdador.pwfl.workflow.simulation.duplicated.context.form;

import javax.servlet.http.HttpServletRequest;

/**
 * The attributes the pages of a simulated activity, its details and its process's history show.
 */
public interface SimulationFormService {

	void decorateRequestWithForm(HttpServletRequest request, String processId, String activityId);

	void decorateRequestWithActivityDetails(HttpServletRequest request, String processId, String activityId);

	void decorateRequestWithProcessHistory(HttpServletRequest request, String processId);
}

/*
 * Returns the Form for one pair of process id and activity id.
 */
package com.valdador.pwfl.workflow.form;

public interface FormService {

	Form getForm(String processId, String activityId);
}

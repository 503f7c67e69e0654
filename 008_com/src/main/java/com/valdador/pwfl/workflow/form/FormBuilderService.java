/*
 * Contract for rendering a form as a string, either for a process instance and UI fragment, or as
 * a preview from JSON content.
 */
package com.valdador.pwfl.workflow.form;

import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

public interface FormBuilderService {

    String build(String form, String processDefinitionName, String processDefinitionVersion, String processInstanceId,
            ActionUIFragment uiFragment, String formFragment, Long currentTimestamp, String dtButton);

    String buildPreview(String jsonContent, String processDefinitionName, String processDefinitionVersion,
            String processInstanceId, String extUser, String extroles, boolean isAdmin, String dtButton);
}

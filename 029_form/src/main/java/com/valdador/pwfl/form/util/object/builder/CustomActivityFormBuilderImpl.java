/*
 * Copies an ActivityForm into a new CustomActivityForm field by field and merges the form's two
 * value maps into a single string map. Entries from the form's variables take priority.
 * Activity-context entries only fill keys the variables lack, converted to strings.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.CustomActivityForm;

import java.util.HashMap;
import java.util.Map;

@Builder("customActivityFormBuilder")
public class CustomActivityFormBuilderImpl implements CustomActivityFormBuilder {

	@Override
	public CustomActivityForm build(ActivityForm activityForm) {
		CustomActivityForm customActivityForm = new CustomActivityForm();
		customActivityForm.setActionName(activityForm.getActionName());
		customActivityForm.setActivityDefId(activityForm.getActivityDefId());
		customActivityForm.setActivityId(activityForm.getActivityId());
		customActivityForm.setCheckForm(activityForm.getCheckForm());
		customActivityForm.setDcExcluded(activityForm.getDcExcluded());
		customActivityForm.setDcIncluded(activityForm.getDcIncluded());
		customActivityForm.setLocale(activityForm.getLocale());
		customActivityForm.setPackageId(activityForm.getPackageId());
		customActivityForm.setProcessDefId(activityForm.getProcessDefId());
		customActivityForm.setProcessId(activityForm.getProcessId());
		customActivityForm.setSkipConfirmations(activityForm.getSkipConfirmations());
		customActivityForm.setUserId(activityForm.getUserId());
		customActivityForm.setVariables(buildVariables(activityForm));
		return customActivityForm;
	}

	private Map<String, String> buildVariables(ActivityForm activityForm) {
		// A fresh map is filled, so the form's own variables map is not modified by the merge.
		Map<String, String> variables = new HashMap<String, String>();
		variables.putAll(activityForm.getVariables());
		Map<String, Object> activityContext = activityForm.getActivityContext();
		for (String variableId : activityForm.getActivityContext().keySet()) {
			// containsKey, not a null check, decides precedence, so a variable present with a null
			// value still hides the context entry. Example: variables {a="1"} with context {a=2,
			// b=3} gives {a="1", b="3"}.
			if (!variables.containsKey(variableId)) {
				variables.put(variableId, buildVariable(activityContext, variableId));
			}
		}
		return variables;
	}

	private String buildVariable(Map<String, Object> activityContext, String variableId) {
		Object value = activityContext.get(variableId);
		// Null context values stay null instead of becoming the text "null" that String.valueOf
		// would produce.
		return (value != null) ? String.valueOf(value) : null;
	}

}

package com.valdador.pwfl.workflow.form.validator;

import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Collection;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * What the declared validators of an activity run against: the activity, the action that accepts
 * it, its variables (resolved, or as a raw context) and the extended attributes that declare the
 * validators; confirmedValidators are those whose confirmation the user has already given.
 */
@Getter
@Builder
public class ValidationMetadata {

	private final String processId;
	private final String activityId;
	private final String actionName;
	private final Map<String, Variable> resolvedVariables;
	private final Map<String, Object> activityContext;
	private final String[][] processExtAttrs;
	private final String[][] activityExtAttrs;
	private final Collection<String> confirmedValidators;

}

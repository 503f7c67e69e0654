/*
 * Builds an array of CustomParameter id/value pairs, one per ParameterDefinition and in the same
 * order, from either an ActivityForm or a plain context map. The ActivityForm path looks in the
 * form's variables first. When an id is not there, it falls back to the map path using the
 * activity context. Both overloads therefore share the same string conversion and the same
 * treatment of unknown ids.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ClassDefinition;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ParameterDefinition;

import java.util.Map;

@Builder("customParameterTableBuilder")
public class CustomParameterTableBuilderImpl implements CustomParameterTableBuilder {

	@Override
	public CustomParameter[] build(ActivityForm activityForm, ClassDefinition definition) {
		// The array is sized to the parameter count and filled by position, so slot i holds the
		// value for the i-th definition.
		CustomParameter[] customParameters = new CustomParameter[definition.getParameters().size()];
		int counter = Integer.valueOf(0);
		for (ParameterDefinition parameter : definition.getParameters()) {
			customParameters[counter] = buildCustomParameter(activityForm, parameter);
			counter++;
		}
		return customParameters;
	}

	private CustomParameter buildCustomParameter(ActivityForm activityForm, ParameterDefinition parameter) {
		CustomParameter customParameter = new CustomParameter();
		customParameter.setId(parameter.getId());
		customParameter.setValue(buildCustomParameterValue(activityForm, parameter));
		return customParameter;
	}

	private String buildCustomParameterValue(ActivityForm activityForm, ParameterDefinition parameter) {
		String id = parameter.getId();
		// Presence, not a non-null value, decides: a variable mapped to null is returned as null
		// without consulting the activity context.
		if (activityForm.getVariables().containsKey(id)) {
			return activityForm.getVariables().get(id);
		}
		return buildCustomParameterValue(activityForm.getActivityContext(), parameter);
	}

	@Override
	public CustomParameter[] build(Map<String, Object> processContext, ClassDefinition definition) {
		// Same positional filling as the ActivityForm overload, but values come only from the
		// given map.
		CustomParameter[] customParameters = new CustomParameter[definition.getParameters().size()];
		int counter = Integer.valueOf(0);
		for (ParameterDefinition parameter : definition.getParameters()) {
			customParameters[counter] = buildCustomParameter(processContext, parameter);
			counter++;
		}
		return customParameters;
	}

	private CustomParameter buildCustomParameter(Map<String, Object> processContext, ParameterDefinition parameter) {
		CustomParameter customParameter = new CustomParameter();
		customParameter.setId(parameter.getId());
		customParameter.setValue(buildCustomParameterValue(processContext, parameter));
		return customParameter;
	}
	
	private String buildCustomParameterValue(Map<String, Object> processContext, ParameterDefinition parameter) {
		String id = parameter.getId();
		// A present key yields its value converted with String.valueOf, or null when the stored
		// value is null.
		if (processContext.containsKey(id)) {
			Object value = processContext.get(id);
			return (value != null) ? String.valueOf(value) : null;
		}
		// An id missing from the map is returned itself as the value, so a parameter can carry
		// literal text. Example: parameters x and abc with context {x=5} give x="5" and abc="abc".
		return id;
	}

}

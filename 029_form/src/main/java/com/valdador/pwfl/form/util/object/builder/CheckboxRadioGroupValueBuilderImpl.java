/*
 * Turns a context value into a list of strings keyed by a data field's id. It looks up the data
 * field's id in the activity context map and splits the value on commas into a list of strings,
 * stored under that id.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CheckboxRadioGroupValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;

@Builder("checkboxRadioGroupValueBuilder")
public class CheckboxRadioGroupValueBuilderImpl implements CheckboxRadioGroupValueBuilder {

	@Override
	public CheckboxRadioGroupValue build(ActivityInfo activityInfo, DataField dataField) {
		String variableId = dataField.getId();
		CheckboxRadioGroupValue value = new CheckboxRadioGroupValue();
		// The list is stored under the data field's id, and only one such entry is added per call.
		value.put(variableId, buildValues(activityInfo, variableId));
        return value;
	}

	private List<Object> buildValues(ActivityInfo activityInfo, String variableId) {
		List<Object> values = new ArrayList<Object>();
		Map<?, ?> activityCtxMap = activityInfo.getActivityCtxMap();
        Object variableValue = activityCtxMap.get(variableId);
        // A missing or null context value yields an empty list rather than null.
        if (variableValue != null) {
        	String stringVariableValue = String.valueOf(variableValue);
        	// Pieces are not trimmed and String.split drops trailing empty pieces: "a, b," gives
        	// "a" and " b", while an empty string gives one empty piece.
        	for (String value : stringVariableValue.split(",")) {
        		values.add(value); 
        	}
        }
		return values;
	}

}

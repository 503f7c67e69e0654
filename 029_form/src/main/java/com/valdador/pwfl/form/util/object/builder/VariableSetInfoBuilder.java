/*
 * Declares one contract that builds a VariableSetInfo from an ActivityForm, an attribute value
 * string and a variable set number.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.VariableSetInfo;

public interface VariableSetInfoBuilder {
	
	VariableSetInfo build(ActivityForm activityForm, String extAttrValue, int variableSetNo);

}

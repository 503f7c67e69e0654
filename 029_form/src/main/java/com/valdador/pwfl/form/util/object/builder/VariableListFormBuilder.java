/*
 * Turns submitted variables into VariableListForm entries, either all at once for an activity or
 * one from a type, id and value.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.talrarex.struts.form.VariableListForm;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.Activity;

public interface VariableListFormBuilder {

	List<VariableListForm> build(Activity activity, Map<?, ?> variables);
	
	VariableListForm build(String variableType, String variableId, String variableValue);

}

/*
 * Contract for turning an ActivityInfo plus an extAttrValue string into a form Component, with
 * separate methods for view, update and hidden process variables and for visible or hidden history
 * variables.
 */
package com.valdador.pwfl.form.tab.activity.variable;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface VariableToProcessBuilder {
	
	Component buildVariableToProcessView(ActivityInfo activityInfo, String extAttrValue);
	
	Component buildVariableToProcessUpdate(ActivityInfo activityInfo, String extAttrValue);
	
	Component buildVariableToProcessHidden(ActivityInfo activityInfo, String extAttrValue);
	
	Component buildVariableToHistory(ActivityInfo activityInfo, String extAttrValue);
	
	Component buildVariableToHistoryHidden(ActivityInfo activityInfo, String extAttrValue);

}

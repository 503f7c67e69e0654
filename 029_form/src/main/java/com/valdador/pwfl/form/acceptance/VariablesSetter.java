/*
 * Declares one operation that derives a map of named values from an acceptance activity form and
 * optional custom parameters.
 */
package com.valdador.pwfl.form.acceptance;

import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.glowroot.agent.api.Instrumentation;

public interface VariablesSetter {
	
	/**
	 * Glowroot records each call as a timed trace entry, naming the implementing class and the
	 * first argument's activityId.
	 */
	@Instrumentation.TraceEntry(timer = "Invoking interface variable setter",
	message = "Invoking interface variable setter [{{this.getClass.getName}}] on activity [{{0.activityId}}]")
	Map<String, Object> set(AcceptanceActivityForm form, CustomParameter... params);

}

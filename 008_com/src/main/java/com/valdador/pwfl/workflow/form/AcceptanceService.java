/*
 * Declares one step that takes an activity's variables inside the caller's Shark transaction and
 * returns a map, or fails with AcceptanceException.
 */
package com.valdador.pwfl.workflow.form;

import com.valdador.pwfl.workflow.form.exception.AcceptanceException;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

public interface AcceptanceService {
	Map<String, Object> setVariables(SharkTransaction sharkTransaction, String processId, String activityId, String activityDefId, Map<String, Object> variables, String assignedUser) throws AcceptanceException;
}

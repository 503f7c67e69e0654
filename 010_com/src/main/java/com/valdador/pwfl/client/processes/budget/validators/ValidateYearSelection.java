/*
 * Stops a budget process from moving to evaluation while another process of the same definition is
 * already in "Budget evaluation" for the same financial year. Only the "to_evaluation" action is
 * checked. The matching process's project_leader index decides the message. If it equals the
 * form's own leader, the user is told they already run that evaluation. Otherwise the other
 * leader's full name is looked up and reported.
 */
package com.valdador.pwfl.client.processes.budget.validators;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ValidateYearSelection implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		// All other actions pass with no errors added.
		if ( form.getActionName().equals("to_evaluation") ) 
		{
			ValidateToEvaluation(form, errors);
		}
	}	
		
	private void ValidateToEvaluation(CustomActivityForm form, ValidationErrors errors)
	{
		String sFinancialYear = form.getVariables().get("financial_year");
		Map<String, Object> procCriteria = new HashMap<>();
		procCriteria.put("process_status", "Budget evaluation");
		procCriteria.put("financial_year", sFinancialYear);
		ProcessFinder procFinder = FinderFactory.getProcessFinder();
		// Both index criteria must match, and the search is limited to processes of the current
		// form's definition.
		List<com.valdador.pwfl.workflow.process.Process> processList = procFinder.findByIndexes(
				form.getProcessDefId(),
				procCriteria, 
				new String[]{});
		// only the first matching process is reported
		for (Iterator<com.valdador.pwfl.workflow.process.Process> iterator = processList.iterator(); iterator.hasNext();)
		{
			com.valdador.pwfl.workflow.process.Process process = iterator.next();
			// The process must carry a project_leader index value, since toString is called on it
			// directly.
			String sProjectLeader = process.getIndexValue("project_leader").toString();
			if (sProjectLeader.equals(form.getVariables().get("project_leader")))
			{
				errors.addGlobalError(String.format(
						"You are executing another budget evaluation task for Finacial year %s.", 
						sFinancialYear));
			}
			else
			{
				UserService userService = ServiceFactory.getUserService();
				// The stored leader value is used as the user identifier to fetch a display name
				// for the message.
				sProjectLeader = userService.getUser(sProjectLeader, new String[] {}).getFullName();
				errors.addGlobalError(String.format(
						"You cannot go to Budget evaluation task for Financial year: %s, "
							+ "because %s is executing it.", 
						sFinancialYear, sProjectLeader));
			}
			break;
		}
	}	
}

/*
 * Sets the superior of the request's applicant. It takes the login in "skladajacy_zap_log" and the
 * company in "spolka_symbol", and asks UserCompanyService for that user's superior in the company.
 * It writes the superior's full name to "przelozony" and login to "przelozony_login".
 * ClientSubstitution, bound to those two keys, the process, the activity and the company, then
 * runs on the context.
 */
package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawPrzelozonego implements VariablesSetter
{

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		String processId = acceptanceActivityForm.getProcessId();
		String activityId = acceptanceActivityForm.getActivityId();
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();
		String applicantName = (String) context.get("skladajacy_zap_log");
		String companySymbol = (String) context.get("spolka_symbol");
		UserCompanyService ucs = new UserCompanyService(applicantName);
		// The superior must be non-null, because both of its fields are read below.
		User superior = ucs.getUserSuperiorInCompany(companySymbol);
		ClientSubstitution cs = new ClientSubstitution(processId, activityId, "przelozony_login", "przelozony", companySymbol);
		// Both keys are filled before setSubstitutionsInContext, so the substitution step runs on
		// a context that already holds the new superior.
		context.put("przelozony", superior.getFullName());
		context.put("przelozony_login", superior.getUserName());
		cs.setSubstitutionsInContext(context);
		return context;
	}

}

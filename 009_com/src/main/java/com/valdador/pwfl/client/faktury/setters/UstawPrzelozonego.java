/*
 * When the tolerance status equals ToleranceTools.TOLERANCE_FAIL, looks up the superior of the
 * user in zatwierdzajacy_log within the company in spolka_symbol. The superior's full name and
 * login are stored in przelozony and przelozony_login. A ClientSubstitution configured for those
 * two keys, the process, the activity and the company then applies substitutions to the context.
 * Any other status returns the context unchanged.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.faktury.IdFaktury;
import com.valdador.pwfl.client.faktury.tools.ToleranceTools;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawPrzelozonego implements VariablesSetter {

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {
		String processId = acceptanceActivityForm.getProcessId();
		String activityId = acceptanceActivityForm.getActivityId();
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();		
		String applicantName = (String) context.get("zatwierdzajacy_log");
		String companySymbol = (String) context.get("spolka_symbol");
		String toleranceState = (String)context.get(IdFaktury.STATUS_TOLERANCJI);
		if(StringUtils.equals(toleranceState,ToleranceTools.TOLERANCE_FAIL)){
			UserCompanyService ucs = new UserCompanyService(applicantName);
			// If no superior is found and null comes back, the getFullName call below throws.
			User superior = ucs.getUserSuperiorInCompany(companySymbol);
			ClientSubstitution cs = new ClientSubstitution(processId, activityId, 
				"przelozony_login", 
				"przelozony", companySymbol);
			context.put("przelozony", superior.getFullName());
			context.put("przelozony_login", superior.getUserName());
			// This runs after the two puts, so the substitution sees the new superior's login
			// rather than any earlier value.
			cs.setSubstitutionsInContext(context);
		}
		return context;	 	
	}	
}

/*
 * When the tolerance status in the context equals ToleranceTools.TOLERANCE_FAIL, sets
 * status_procesu to a fixed starting value. It then asks a StatusSeter to update the status for
 * each acceptance login key, in order from przelozony_login down to akceptacja_login_p2. Any other
 * status leaves the context as it was.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.valdador.pwfl.client.faktury.IdFaktury;
import com.valdador.pwfl.client.faktury.tools.ToleranceTools;
import com.valdador.pwfl.client.zapotrzebowania.setters.StatusSeter;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawPoziomAkceptacjiDoKtoregoCofniecie implements VariablesSetter {

	/**
	 * Assigned at the start of each set call. The same map is handed to StatusSeter and returned.
	 */
	private Map<String, Object> context;
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {
		context = acceptanceActivityForm.getProcessContext();
		String toleranceState = (String)context.get(IdFaktury.STATUS_TOLERANCJI);
		// StringUtils.equals is null-safe, so a missing status compares as unequal and nothing
		// changes.
		if(StringUtils.equals(toleranceState,ToleranceTools.TOLERANCE_FAIL)){
			StatusSeter seter = new StatusSeter(context);		
			context.put("status_procesu", "W przyjęciu zamówienia");
			// The calls run in a fixed order on the same context. How each call affects
			// status_procesu depends on StatusSeter, so reordering them may change the final
			// value.
			seter.setStatusByAcceptUser("przelozony_login", "W akceptacji przełożonego");
			seter.setStatusByAcceptUser("akceptacja_login_p5", "W akceptacji poziomu piątego");
			seter.setStatusByAcceptUser("akceptacja_login_p4", "W akceptacji poziomu czwartego");
			seter.setStatusByAcceptUser("akceptacja_login_p3", "W akceptacji poziomu trzeciego");
			seter.setStatusByAcceptUser("akceptacja_login_p2", "W akceptacji poziomu drugiego");
		}
		return context;	 	
	}	
}

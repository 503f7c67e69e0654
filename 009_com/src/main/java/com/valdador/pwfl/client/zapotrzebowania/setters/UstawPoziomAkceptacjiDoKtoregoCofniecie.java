package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawPoziomAkceptacjiDoKtoregoCofniecie implements VariablesSetter
{

	private Map<String, Object> context;

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		context = acceptanceActivityForm.getProcessContext();
		StatusSeter seter = new StatusSeter(context);
		// This is the fallback status. Each call below changes it only while it is not yet "W
		// akceptacji przełożonego".
		context.put("status_procesu", "W przyjęciu zamówienia");
		// Order matters: once the superior's acceptance is set, the later calls no longer match;
		// otherwise each later level with a login overrides the one before.
		seter.setStatusByAcceptUser("przelozony_login", "W akceptacji przełożonego");
		seter.setStatusByAcceptUser("akceptacja_login_p5", "W akceptacji poziomu piątego");
		seter.setStatusByAcceptUser("akceptacja_login_p4", "W akceptacji poziomu czwartego");
		seter.setStatusByAcceptUser("akceptacja_login_p3", "W akceptacji poziomu trzeciego");
		seter.setStatusByAcceptUser("akceptacja_login_p2", "W akceptacji poziomu drugiego");
		return context;
	}

}

package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawPoziomStatusCofnieciaNaAP2 implements VariablesSetter
{

	private Map<String, Object> context;

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		context = acceptanceActivityForm.getProcessContext();
		StatusSeter seter = new StatusSeter(context);
		// This is the fallback status. The calls below change it only while it is not yet "W
		// akceptacji przełożonego".
		context.put("status_procesu", "Wnioskowanie o zakup");
		seter.setStatusByAcceptUser("przyjmujacy_zamowienie_login", "W przyjęciu zamówienia");
		// Runs second, so with its login given it overrides the first call.
		seter.setStatusByAcceptUser("przelozony_login", "W akceptacji przełożonego");
		return context;
	}

}

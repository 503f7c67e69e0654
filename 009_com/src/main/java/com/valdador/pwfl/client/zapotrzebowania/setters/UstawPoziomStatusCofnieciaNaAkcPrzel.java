package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawPoziomStatusCofnieciaNaAkcPrzel implements VariablesSetter
{
	private Map<String, Object> context;

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		context = acceptanceActivityForm.getProcessContext();
		StatusSeter seter = new StatusSeter(context);
		// This is the fallback status. The call below changes it only while it is not yet "W
		// akceptacji przełożonego".
		context.put("status_procesu", "Wnioskowanie o zakup");
		seter.setStatusByAcceptUser("przyjmujacy_zamowienie_login", "W przyjęciu zamówienia");
		return context;
	}

}

/*
 * If kod_waluty equals PLN, ignoring case, copies kwota_netto and kwota_brutto into
 * kwota_netto_waluta and kwota_brutto_waluta. Any other currency leaves the context unchanged.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawKowteWWalucieDlaPLN implements VariablesSetter {

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();		
		String currency = (String) context.get("kod_waluty");
		// When kod_waluty is missing, currency is null and this call throws a
		// NullPointerException.
		if(currency.equalsIgnoreCase("PLN")){
			context.put("kwota_netto_waluta", context.get("kwota_netto"));
			context.put("kwota_brutto_waluta", context.get("kwota_brutto"));
		}
		return context;	
	}	
}

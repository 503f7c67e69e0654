/*
 * Copies the registrant's name and login from osoba_rejestrujaca and osoba_rejestrujaca_logi into
 * rejestrujacy and rejestrujacy_login. A ClientSubstitution built for those two keys, the process,
 * the activity and the company in spolka_symbol then updates the context. The values are not
 * checked, so missing source entries are stored as null.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Setter ustawia osobę rejestrującą")
public class UstawRejestrujacego implements VariablesSetter {

	private static Logger log = Logger.getLogger(UstawRejestrujacego.class);
	
	@Override
	public Map<String, Object> set(
			AcceptanceActivityForm acceptanceActivityForm,
			CustomParameter... customParameters) {
		String processId = acceptanceActivityForm.getProcessId();
		String activityId = acceptanceActivityForm.getActivityId();
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();
		String companySymbol = (String) context.get("spolka_symbol");
		String otherRegisterLogin = 
				(String) context.get("osoba_rejestrujaca_logi");
		String otherRegisterName = 
				(String) context.get("osoba_rejestrujaca");
		log.debug("otherRegisterName:" + otherRegisterName + ", otherRegisterLogin: " + otherRegisterLogin);		
			
		ClientSubstitution cs = new ClientSubstitution(processId, activityId, 
				"rejestrujacy_login", 
				"rejestrujacy", 
				companySymbol);
		context.put("rejestrujacy", otherRegisterName);
		context.put("rejestrujacy_login", otherRegisterLogin);
		// Substitutions are applied after both puts, so they work on the newly copied login.
		cs.setSubstitutionsInContext(context);
		
		return context;
	}

}

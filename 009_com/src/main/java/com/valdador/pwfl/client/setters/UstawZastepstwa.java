/*
 * Setter that hands the process and activity ids, the two field ids from its parameters and the
 * context's spolka_symbol to ClientSubstitution. That class then writes substitutions into the
 * process context.
 */
package com.valdador.pwfl.client.setters;

import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Setter ustawia zastępstwa jeśli są", parameters = { "Pole loginu", "Pole nazwy" })
public class UstawZastepstwa implements VariablesSetter {

	private Logger log = Logger.getLogger(UstawZastepstwa.class);

	@Override
	public Map<String, Object> set(AcceptanceActivityForm form, CustomParameter... parameters) {
		log.debug("***  UstawZastepstwa   ***");
		// Only parameter ids are used, as the keys of the login and name fields.
		String userNameFieldId = parameters[0].getId();
		String userFullNameId = parameters[1].getId();		
		String processId = form.getProcessId();
		String activityId = form.getActivityId();
		Map<String, Object> formData = form.getProcessContext();
		String companySymbol = (String) formData.get("spolka_symbol");
		
		
		ClientSubstitution cs = new ClientSubstitution( processId,  activityId,  userNameFieldId, userFullNameId, companySymbol);
		// Changes formData in place, so the map returned below is the same process context.
		cs.setSubstitutionsInContext(formData);
		
		return formData;
	}

	

}

/*
 * Setter that writes the acting user's login and the full name found for that login into two
 * context fields, whose keys are the ids, not the values, of its two parameters.
 */
package com.valdador.pwfl.client.setters;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Map;

@Setter(description = "Setter ustawia login oraz imie i nazwisko w polach z parametru ", parameters = { "pole loginu",
		"pole imienia i nazwiska" })
public class UstawBiezacegoUzytkownika implements VariablesSetter {

	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {

		Map<String, Object> mProcessMap = acceptanceActivityForm.getProcessContext();

		String sLoginId = customParameters[0].getId();
		String sNazwaUzytkownikaId = customParameters[1].getId();

		String sLogin = acceptanceActivityForm.getUserId();

		UserFinder userFinder = FinderFactory.getUserFinder();
		// The user is looked up by login with an empty string array as the second argument.
		User user = userFinder.findByUserName(sLogin, new String[0]);

		mProcessMap.put(sLoginId, sLogin);
		// The returned map is the same context object, changed in place.
		mProcessMap.put(sNazwaUzytkownikaId, user.getFullName());
		return mProcessMap;
	}

}

/*
 * Finds the employees of the company named in the criteria for a data chooser, picks a finder
 * depending on whether a role is given, and hands it to ClientDataChooserUserFinder, which
 * produces both the rows and the count.
 */
package com.valdador.pwfl.client.pwe.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.CompanyEmployersFinder;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.pwe.IdPwe;
import com.valdador.pwfl.client.userfinder.ClientDataChooserUserFinder;
import com.valdador.pwfl.client.userfinder.ClientUserFinder;

import java.util.List;
import java.util.Map;

/**
 * Wyszukuje pracowników spółki, opcjonalnie zawężając do podanej roli
 * 
 *
 */
public class DCUzytkownik implements DataChooser {

	public int size;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		String companySymbol = mCriteria.get(IdPwe.SPOLKA_SYMBOL);

		ClientUserFinder cef = new CompanyEmployersFinder(companySymbol);

		String role = mCustomKeys.get(IdPwe.USER_DC_CUSTOM_KEY_ID);

		// A null or empty role keeps the CompanyEmployersFinder built above; e.g. rola "" uses
		// that finder for the whole company, while any non-empty role swaps in
		// CompanyEmployersFinderByRoles.
		if (role != null && !role.isEmpty()) {
			cef = new CompanyEmployersFinderByRoles(companySymbol, role);
		}

		ClientDataChooserUserFinder dcFinder = new ClientDataChooserUserFinder(cef);
		List<Map<String, String>> result = dcFinder.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder,
				mCriteria, mCustomKeys);
		// The size is cached for getDataChooserResultSize, so that call must follow this one.
		size = dcFinder.getDataChooserResultSize(mCriteria, mCustomKeys);

		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}

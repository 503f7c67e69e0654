/*
 * Lists users of the company given by spolka_symbol. To do so it wraps a
 * CompanyEmployersFinderByRoles, built with that symbol and the role name recepcja, in
 * ClientDataChooserUserFinder. All paging and ordering arguments go to the wrapper. Its count for
 * the same criteria is stored in size, which getDataChooserResultSize returns regardless of its
 * arguments, so call getDataChooserResult first.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.userfinder.ClientDataChooserUserFinder;
import com.valdador.pwfl.client.userfinder.ClientUserFinder;

import java.util.List;
import java.util.Map;

public class DCRejestrujacy implements DataChooser {
	public int size;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		String companySymbol = mCriteria.get("spolka_symbol");
		ClientUserFinder cef = new CompanyEmployersFinderByRoles(companySymbol, "recepcja");
		
		ClientDataChooserUserFinder dcFinder = new ClientDataChooserUserFinder(cef);
		
		List<Map<String,String>> result = dcFinder.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = dcFinder.getDataChooserResultSize(mCriteria, mCustomKeys);
		
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
}

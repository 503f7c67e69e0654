/*
 * Lists the employees of the company named in the criteria who hold the responsible-person role.
 * It does this by wrapping a CompanyEmployersFinderByRoles in a ClientDataChooserUserFinder, which
 * does the paging and the counting.
 */
package com.valdador.pwfl.client.umowy.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.umowy.IdUmowy;
import com.valdador.pwfl.client.userfinder.ClientDataChooserUserFinder;
import com.valdador.pwfl.client.userfinder.ClientUserFinder;

import java.util.List;
import java.util.Map;

public class DCOsobaOdpowiedzialnaZaUmowy implements DataChooser {

	/**
	 * Holds the total from the most recent getDataChooserResult call, and getDataChooserResultSize
	 * returns it, so results must be fetched first.
	 */
	public int size;

	public List<Map<String,String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// The company symbol comes from the form criteria, so mCriteria must not be null.
		String companySymbol = mCriteria.get(IdUmowy.SPOLKA_SYMBOL);
		ClientUserFinder cef = new CompanyEmployersFinderByRoles(companySymbol, IdUmowy.OSOBA_ODPOWIEDZIALNA_ROLA);
		ClientDataChooserUserFinder dcFinder = new ClientDataChooserUserFinder(cef);
		List<Map<String,String>> result = dcFinder.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = dcFinder.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}

	/**
	 * Returns the count stored by this instance's previous getDataChooserResult call.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}

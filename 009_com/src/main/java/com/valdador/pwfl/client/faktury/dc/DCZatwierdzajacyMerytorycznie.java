/*
 * Lists users who hold the osoba_merytoryczna role in the company named by the criteria's
 * spolka_symbol, by wrapping a role-based employee finder in a user-finder chooser. The total from
 * that query is kept, so getDataChooserResultSize reports the latest result call and is 0 before
 * any.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.userfinder.ClientDataChooserUserFinder;
import com.valdador.pwfl.client.userfinder.ClientUserFinder;

import java.util.List;
import java.util.Map;

public class DCZatwierdzajacyMerytorycznie implements DataChooser {
	
	public int size = 0;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// mCriteria is read directly, so it must not be null. A missing key passes a null symbol
		// on to the finder.
		String companySymbol = mCriteria.get("spolka_symbol");
		ClientUserFinder cef = new CompanyEmployersFinderByRoles(companySymbol, "osoba_merytoryczna");
		ClientDataChooserUserFinder dcFinder = new ClientDataChooserUserFinder(cef);
		List<Map<String, String>> result = dcFinder.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria,
				mCustomKeys);
		size = dcFinder.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

}

/*
 * Lists the employees of the company given by the spolka_symbol criterion. A
 * CompanyEmployersFinder for that symbol is wrapped in ClientDataChooserUserFinder, which receives
 * the paging and ordering arguments. Right after the query, the wrapper's count for the same
 * criteria is copied into size. getDataChooserResultSize returns that copy whatever arguments it
 * gets, so the result method has to run first.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.CompanyEmployersFinder;
import com.valdador.pwfl.client.userfinder.ClientDataChooserUserFinder;

import java.util.List;
import java.util.Map;

public class DCKonsultant implements DataChooser {
	public int size;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		String companySymbol = mCriteria.get("spolka_symbol");
		CompanyEmployersFinder cef = new CompanyEmployersFinder(companySymbol);
		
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

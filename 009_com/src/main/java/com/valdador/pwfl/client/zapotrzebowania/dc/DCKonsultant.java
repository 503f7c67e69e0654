/*
 * Data chooser listing users for one company. It reads the company symbol from the criteria, wraps
 * a CompanyEmployersFinder for it in a ClientDataChooserUserFinder, returns that finder's page,
 * and stores its count in size.
 */
package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.CompanyEmployersFinder;
import com.valdador.pwfl.client.userfinder.ClientDataChooserUserFinder;
import com.valdador.pwfl.client.zapotrzebowania.IdZapotrzebowania;

import java.util.List;
import java.util.Map;

public class DCKonsultant implements DataChooser {
	
	/**
	 * Count from this instance's latest result call.
	 */
	public int size;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// mCriteria must not be null. If the "spolka_symbol" key is missing, null is passed on as
		// the company symbol.
		String companySymbol = mCriteria.get(IdZapotrzebowania.SPOLKA_SYMBOL);
		CompanyEmployersFinder cef = new CompanyEmployersFinder(companySymbol);
		ClientDataChooserUserFinder dcFinder = new ClientDataChooserUserFinder(cef);
		List<Map<String, String>> result = dcFinder.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// The count is taken from the same finder with the same maps, so it matches the page just
		// returned.
		size = dcFinder.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}

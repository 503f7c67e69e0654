/*
 * Lists the companies in which the user whose login is in the criteria holds the
 * contract-registering role. The list is then paged in memory with ClientDataChooserFormater, and
 * the total is kept in size.
 */
package com.valdador.pwfl.client.umowy.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;
import com.valdador.pwfl.client.umowy.IdUmowy;

import java.util.List;
import java.util.Map;

public class DCSpolka implements DataChooser {
	public int size;

	public List<Map<String,String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		String skladajacyWniosek = mCriteria.get(IdUmowy.REJESTRUJACY_UMOWE_LOGIN);
		
		UserCompanyService ucs = new UserCompanyService(skladajacyWniosek);
		List<Map<String, String>> result = ucs.getUserCompanyAsDCResult(IdUmowy.REJESTRUJACY_UMOWE_ROLA);
		
		// The full list is fetched first, so nStartItem and nLimit only cut it down, and
		// sOrderProperty and sOrder are never passed on.
		ClientDataChooserFormater cdcf = new ClientDataChooserFormater("spolka", nStartItem, nLimit);
		result = cdcf.formatDataChooserData(result);
		size = cdcf.getLastSearchSize();
		
		return result;
	}

	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
}

/*
 * Lists the companies that UserCompanyService finds for the user in the rejestrujacy_login
 * criterion, asking getUserCompanyAsDCResult with the role name recepcja. The whole list then goes
 * to a ClientDataChooserFormater named spolka, which holds the page window from nStartItem and
 * nLimit. The formatter's last search size becomes size. The ordering arguments and mCustomKeys
 * are not used.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;

import java.util.List;
import java.util.Map;

public class DCSpolka implements DataChooser{
	public int size;
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		String skladajacyWniosek = mCriteria.get("rejestrujacy_login");
		UserCompanyService ucs = new UserCompanyService(skladajacyWniosek);
		
		List<Map<String,String>> result = ucs.getUserCompanyAsDCResult("recepcja");
		ClientDataChooserFormater cdcf = new ClientDataChooserFormater("spolka", nStartItem, nLimit);
		result = cdcf.formatDataChooserData(result);
		size = cdcf.getLastSearchSize();
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		return size;
	}

	
}

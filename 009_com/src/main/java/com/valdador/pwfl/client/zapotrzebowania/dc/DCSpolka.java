/*
 * Supplies the chooser with the companies linked to the user whose login is in the criteria key
 * "skladajacy_zap_log", paged by ClientDataChooserFormater using the start item and limit; the
 * sort arguments and custom keys are not used. The total reported by the size call is the one
 * stored by the last fetch on this instance.
 */
package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;

import java.util.List;
import java.util.Map;

public class DCSpolka implements DataChooser
{

	public int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{
		// The criteria map must be non-null here.
		String skladajacyWniosek = mCriteria.get("skladajacy_zap_log");
		UserCompanyService ucs = new UserCompanyService(skladajacyWniosek);
		List<Map<String, String>> result = ucs.getUserCompanyAsDCResult("wnioskujacy_zap");
		ClientDataChooserFormater cdcf = new ClientDataChooserFormater("spolka", nStartItem, nLimit);
		result = cdcf.formatDataChooserData(result);
		// The count comes from the formatter that just paged the rows; before any fetch, the size
		// call returns 0.
		size = cdcf.getLastSearchSize();
		return result;
	}

	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{
		return size;
	}

}

/*
 * Lists the companies of the process initiator for a data chooser: UserCompanyService loads them
 * for the initiator login and role taken from the criteria, then ClientDataChooserFormater applies
 * the start and limit and records the count that getDataChooserResultSize returns.
 */
package com.valdador.pwfl.client.pwe.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.pwe.IdPwe;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;

import java.util.List;
import java.util.Map;

/**
 * DataChooser pokazuje spółki inicjatora procesu
 * 
 *
 */
public class DCSpolka implements DataChooser {
	
	/**
	 * Stays 0 until the first getDataChooserResult call.
	 */
	private int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		String initiator = mCriteria.get(IdPwe.PROCESS_INITIATOR_ID);

		UserCompanyService ucs = new UserCompanyService(initiator);

		// The role comes from the criteria here, unlike DCUzytkownik, which reads it from the
		// custom keys.
		List<Map<String, String>> result = ucs.getUserCompanyAsDCResult(mCriteria.get(IdPwe.ROLE_CREATOR_ID));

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

/*
 * Loads rows through ClientDataChooser under the query name pm_client_vat, which is written into
 * mCustomKeys as NameForQuery. The rows are returned without change. Any exception is logged and
 * the method returns an empty list. getDataChooserResultSize returns the stored count from the
 * last query that found rows.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCStawka implements DataChooser{
	private static Logger log = Logger.getLogger(DCStawka.class);

	public int size;

	private static final String NAME_FOR_QUERY = "pm_client_vat";

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
			ClientDataChooser cdc = new ClientDataChooser();
			List<Map<String, String>> pwData = new ArrayList<Map<String, String>>();
			pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
			int pwSize = cdc.getDataChooserResultSize();
			// Rows and size are taken only when the delegate reports a positive count. Otherwise
			// the empty list made above is returned and size is left as it was.
			if(pwSize > 0){
				result = pwData;
				this.size = pwSize;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
}

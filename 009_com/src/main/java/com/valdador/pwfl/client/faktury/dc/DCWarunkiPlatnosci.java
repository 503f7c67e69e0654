/*
 * Forwards a paged, sorted chooser query to ClientDataChooser and keeps the total that the
 * delegate reports. The size method therefore returns the count from the latest result call, or 0
 * if no result call has run yet.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

public class DCWarunkiPlatnosci implements DataChooser {
	
	public int size = 0;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String, String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria,
				mCustomKeys);
		// The total is read from the same delegate right after the query, so it matches that
		// query.
		size = cdc.getDataChooserResultSize();
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

}

/*
 * Passes a data chooser request straight to a new ClientDataChooser on each call and keeps its
 * reported row count in size, which getDataChooserResultSize returns.
 */
package com.valdador.pwfl.client.pwe.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

/**
 * Pobiera dane z bazy na podstawie zapytania
 * 
 *
 */
public class DCDaneZBazy implements DataChooser {

	public int size;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String, String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder,
				mCriteria, mCustomKeys);
		// Read right after the query so the count belongs to this result; getDataChooserResult
		// must be called first.
		size = cdc.getDataChooserResultSize();

		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}

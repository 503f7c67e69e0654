package com.valdador.pwfl.client.umowy.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

/**
 * Klasa wykorzystuje klasę ClientDataChooser. Wyliczona liczba wszystkich 
 * wyników występuje w zmiennej size.
 */
public class DCNrUmowy implements DataChooser {
	
	public int size;

	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String,String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// Read from the same ClientDataChooser that ran the query, so it counts that search.
		size = cdc.getDataChooserResultSize();
		return result;
	}

	/**
	 * Arguments are unused; returns the total left by the last getDataChooserResult call on this instance.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}

/*
 * Hands paging to a fresh ClientDataChooser on every call and stores its total in size.
 */
package com.valdador.pwfl.client.umowy.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

public class DCTypUmowy implements DataChooser {
	
	public int size;
	
	public List<Map<String,String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String,String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = cdc.getDataChooserResultSize();
		return result;
	}
	
	/**
	 * Returns the stored total, so call getDataChooserResult first on the same instance.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}

package com.valdador.pwfl.client.umowy.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

public class DCTypUmowy implements DataChooser {
	
public static int size;
	private static final ThreadLocal<Integer> lastSize = new ThreadLocal<Integer>();
	
	public List<Map<String,String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String,String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// The total must be read after the query on the same instance.
		size = cdc.getDataChooserResultSize();
		lastSize.set(size);
		return result;
	}
	
	/**
	 * Returns the stored total, so call this after getDataChooserResult.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		Integer n = lastSize.get();
		return n != null ? n : size;
	}

}
